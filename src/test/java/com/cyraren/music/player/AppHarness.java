package com.cyraren.music.player;

import android.graphics.Rect;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyraren.music.player.stubs.Host;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Starts the app in its host on a small library and works its screens as a user would.
 */
public abstract class AppHarness {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected Host host;
	protected MainActivity activity;

	/**
	 * A library line: title, artist, album, genre, duration in ms and path.
	 */
	protected static String song(String title, String artist, String album, String genre, int duration, String path) {
		return title + "\t" + artist + "\t" + album + "\t" + genre + "\t" + duration + "\t" + path;
	}

	protected File library(String... songs) throws Exception {
		File library = folder.newFile();
		FileWriter writer = new FileWriter(library);
		for (String song : songs) {
			writer.write(song + "\n");
		}
		writer.close();
		return library;
	}

	protected void start(String... songs) throws Exception {
		host = Host.start(library(songs));
		activity = (MainActivity) host.activity.get();
	}

	protected void click(View view) {
		view.performClick();
		host.settle();
	}

	protected void back() {
		activity.onBackPressed();
		host.settle();
	}

	/**
	 * Taps the toolbar's navigation icon: the drawer indicator or the up arrow.
	 */
	protected void navigationClick() {
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton && toolbar.getChildAt(i).isShown()) {
				click(toolbar.getChildAt(i));
				return;
			}
		}
	}

	/**
	 * Submits a query in the toolbar's search action.
	 */
	protected void search(String query) {
		MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
		((SearchView) item.getActionView()).setQuery(query, true);
		host.settle();
	}

	protected CharSequence title() {
		return activity.getSupportActionBar().getTitle();
	}

	protected CharSequence subtitle() {
		return activity.getSupportActionBar().getSubtitle();
	}

	protected static boolean onScreen(View view) {
		return view.isShown() && view.getGlobalVisibleRect(new Rect());
	}

	/**
	 * The list that the screen shows now.
	 */
	protected RecyclerView list() {
		return (RecyclerView) first(activity.findViewById(R.id.fragment_container), new Predicate<View>() {
			@Override
			public boolean test(View view) {
				return view instanceof RecyclerView;
			}
		});
	}

	/**
	 * The view with the id that is on screen, where pages hold several.
	 */
	protected View onScreen(final int id) {
		return first(activity.getWindow().getDecorView(), new Predicate<View>() {
			@Override
			public boolean test(View view) {
				return view.getId() == id;
			}
		});
	}

	/**
	 * The first view on screen under the given view that passes the test.
	 */
	private static View first(View view, Predicate<View> test) {
		if (!onScreen(view)) {
			return null;
		}
		if (test.test(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = first(((ViewGroup) view).getChildAt(i), test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The texts of a row, joined by " | ".
	 */
	protected static String text(View row) {
		StringBuilder text = new StringBuilder();
		for (TextView view : texts(row)) {
			text.append(text.length() > 0 ? " | " : "").append(view.getText());
		}
		return text.toString();
	}

	private static List<TextView> texts(View view) {
		List<TextView> texts = new ArrayList<TextView>();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
			texts.add((TextView) view);
		} else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/**
	 * The texts of the rows of a list, in adapter order.
	 */
	protected static List<String> rows(RecyclerView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
			rows.add(holder == null ? null : text(holder.itemView));
		}
		return rows;
	}

	protected void clickRow(RecyclerView list, int position) {
		click(list.findViewHolderForAdapterPosition(position).itemView);
	}

	/**
	 * Chooses an item of the row's popup menu, as the row's menu listener receives it.
	 */
	protected void menu(RecyclerView list, int position, int menu, int item) {
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
		PopupMenu popup = new PopupMenu(activity, holder.itemView);
		popup.inflate(menu);
		((PopupMenu.OnMenuItemClickListener) holder).onMenuItemClick(popup.getMenu().findItem(item));
		host.settle();
	}

	/**
	 * Opens a tab of the library or of the search screen by tapping its title.
	 */
	protected void tab(int position) {
		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
		click(strip.getChildAt(position));
	}

}
