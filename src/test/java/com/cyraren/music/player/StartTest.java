package com.cyraren.music.player;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyraren.music.player.stubs.Host;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void launcherShowsTheLibraryWithDrawerAndHiddenPanel() throws Exception {
		File library = folder.newFile("library.tsv");
		FileWriter writer = new FileWriter(library);
		writer.write("Beta Song\tAnn\tFirst\tPop\t61000\t/music/a/beta.mp3\n"
				+ "Alpha Song\tBob\tSecond\tJazz\t125000\t/music/b/alpha.mp3\n");
		writer.close();

		Host host = Host.start(library);
		MainActivity activity = (MainActivity) host.activity.get();

		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			tabs.add(((TextView) strip.getChildAt(i)).getText().toString());
		}
		assertEquals(Arrays.asList("Artists", "Albums", "Songs", "Genres"), tabs);

		strip.getChildAt(2).performClick();
		host.settle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		assertEquals(2, pager.getCurrentItem());
		RecyclerView songs = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) {
				songs = (RecyclerView) page.findViewById(R.id.recyclerview);
			}
		}
		// Row 0 is the shuffle-all row; the songs follow by title.
		assertEquals("Alpha Song", ((TextView) songs.getChildAt(1).findViewById(R.id.song_title)).getText().toString());
		assertEquals("Beta Song", ((TextView) songs.getChildAt(2).findViewById(R.id.song_title)).getText().toString());

		List<String> items = new ArrayList<String>();
		for (IDrawerItem item : activity.getDrawer().getDrawerItems()) {
			items.add(((PrimaryDrawerItem) item).getName().getText(activity));
		}
		assertEquals(Arrays.asList("Library", "Folders", "Playlists"), items);

		SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
		assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, panel.getPanelState());
	}

}
