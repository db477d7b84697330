/*
 * Robolectric tests of the first screens. One launches the app and reads the tab labels, the songs
 * tab, the drawer items and the sliding panel. The other saves state with a search and a dialog
 * open, then rebuilds the activity from that Bundle and checks where it lands.
 */
package com.cyraren.music.player;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {

	@Test
	public void launcherShowsTheLibraryWithDrawerAndHiddenPanel() throws Exception {
		start(song("Beta Song", "Ann", "First", "Pop", 61000, "/music/a/beta.mp3"),
				song("Alpha Song", "Bob", "Second", "Jazz", 125000, "/music/b/alpha.mp3"));

		// The strip's first child holds one TextView per tab.
		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			tabs.add(((TextView) strip.getChildAt(i)).getText().toString());
		}
		assertEquals(Arrays.asList("Artists", "Albums", "Songs", "Genres"), tabs);

		tab(2);
		// Row 0 is the shuffle-all row; the songs follow by title.
		assertEquals(Arrays.asList("Shuffle all", "Alpha Song | Bob", "Beta Song | Ann"), rows(list()));

		List<String> items = new ArrayList<String>();
		for (IDrawerItem item : activity.getDrawer().getDrawerItems()) {
			// Drawer names are resolved against the activity.
			items.add(((PrimaryDrawerItem) item).getName().getText(activity));
		}
		assertEquals(Arrays.asList("Library", "Folders", "Playlists"), items);

		SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
		// With nothing playing, the player panel starts hidden.
		assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, panel.getPanelState());
	}

	@Test
	public void anActivityRestoredFromSavedStateStartsAtTheLibrary() throws Exception {
		start(song("Noon", "Bob", "Second", "Jazz", 125000, "/music/bob/noon.mp3"));
		search("o");
		tab(2);
		// The open dialog puts a dialog fragment into the saved state too.
		menu(list(), 1, R.menu.song_item_actions, R.id.song_add_to_playlist);
		Bundle state = new Bundle();
		// State is saved before the activity is torn down in lifecycle order.
		host.activity.saveInstanceState(state).pause().stop().destroy();
		MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
		// The restored activity shows Library, not the earlier "o" search.
		assertEquals("Library", restored.getSupportActionBar().getTitle());
	}

}
