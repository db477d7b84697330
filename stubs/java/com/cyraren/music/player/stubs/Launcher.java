// Stand-in for the device's launcher, doing the host's part only: it starts the app in Robolectric
// on a library file (-Dlibrary=FILE, the sample library by default), prints what the screen shows
// and saves the window as target/screen.png.
package com.cyraren.music.player.stubs;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyraren.music.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs as one Robolectric test in native graphics mode, so the saved screenshot holds drawn
 * pixels, and prints the tab strip's and fragment container's shown texts by walking their view
 * trees.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		String library = System.getProperty("library");
		if (library == null || library.length() == 0) {
			library = "stubs/sample/library.tsv";
		}
		Host host = Host.start(new File(library));
		AppCompatActivity activity = (AppCompatActivity) host.activity.get();

		System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
		StringBuilder tabs = new StringBuilder();
		for (TextView tab : texts(activity.findViewById(R.id.sliding_tabs))) {
			tabs.append(tabs.length() > 0 ? " | " : "").append(tab.getText());
		}
		System.out.println("Tabs: " + tabs);
		printRows(activity.findViewById(R.id.fragment_container));

		File png = new File("target/screen.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		host.screenshot().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved to " + png.getPath());
	}

	/**
	 * Prints each visible row of the lists on screen, and any other visible text.
	 */
	private static void printRows(View view) {
		if (!onScreen(view)) {
			return;
		}
		if (view instanceof android.support.v7.widget.RecyclerView) {
			ViewGroup list = (ViewGroup) view;
			// Only the list's attached children are printed, so rows scrolled out of view are left
			// out, each as its texts joined by " | ".
			for (int i = 0; i < list.getChildCount(); i++) {
				StringBuilder row = new StringBuilder();
				for (TextView text : texts(list.getChildAt(i))) {
					row.append(row.length() > 0 ? " | " : "").append(text.getText());
				}
				if (row.length() > 0) {
					System.out.println("  " + row);
				}
			}
		} else if (view instanceof TextView) {
			if (((TextView) view).getText().length() > 0) {
				System.out.println("  " + ((TextView) view).getText());
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printRows(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static java.util.List<TextView> texts(View view) {
		java.util.List<TextView> texts = new java.util.ArrayList<TextView>();
		if (view instanceof TextView && onScreen(view) && ((TextView) view).getText().length() > 0) {
			texts.add((TextView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static boolean onScreen(View view) {
		return view.isShown() && view.getGlobalVisibleRect(new Rect());
	}

}
