/*
 * Robolectric tests of search, both through the toolbar and its artist, album and song tabs, and
 * straight through DataHandler's search methods. The library adds a fourth, non-music row whose
 * title, artist and album overlap real matches. This shows that such a row never counts, whichever
 * field matches.
 */
package com.cyraren.music.player;

import android.widget.TextView;

import com.cyraren.music.player.data.DataHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppHarness {

	private void startLibrary() throws Exception {
		start(song("Morning", "Ann", "First", "Folk", 185000, "/music/ann/morning.mp3"),
				song("Evening", "Ann", "First", "Folk", 61000, "/music/ann/evening.mp3"),
				song("Noon", "Bob", "Second", "Jazz", 125000, "/music/bob/noon.mp3"),
				song("Ann's jingle", "Bob", "Second", "Jazz", 3000, "/music/bob/jingle.ogg") + "\t\t0");
	}

	private String errorMessage() {
		return ((TextView) onScreen(R.id.error_massage)).getText().toString();
	}

	@Test
	public void searchShowsMatchesInThreeTabsAndReturns() throws Exception {
		startLibrary();
		// "on" matches no artist, album Second and song Noon; the title becomes the query.
		search("on");
		assertEquals("on", title());
		assertEquals("No artists found", errorMessage());
		tab(1);
		assertEquals(Arrays.asList("Second | Bob"), rows(list()));
		activity.findViewById(R.id.toolbar_container).setTranslationY(-50);
		tab(2);
		// Changing tabs brings a slid-away toolbar back to 0.
		assertEquals(0f, activity.findViewById(R.id.toolbar_container).getTranslationY(), 0);
		assertEquals(Arrays.asList("Shuffle all", "Noon | Bob"), rows(list()));

		navigationClick();
		// The navigation button leaves the search and returns to Library.
		assertEquals("Library", title());
		search("an");
		// Ann counts two songs because the jingle is not music.
		assertEquals(Arrays.asList("Ann | 2 songs"), rows(list()));
		clickRow(list(), 0);
		assertEquals("Ann", title());
		back();
		assertEquals("an", title());
		tab(1);
		// Album First appears though its title lacks "an", so album search also matches the
		// artist.
		assertEquals(Arrays.asList("First | Ann"), rows(list()));
	}

	@Test
	public void aQueryMatchingNothingShowsTheNotFoundPanels() throws Exception {
		startLibrary();
		search("zzz");
		assertEquals("No artists found", errorMessage());
		tab(1);
		assertEquals("No albums found", errorMessage());
		tab(2);
		assertEquals("No songs found", errorMessage());
		click(onScreen(R.id.error_button));
		assertEquals("Library", title());
	}

	@Test
	public void searchRulesMatchSubstringsOfMusicOnly() throws Exception {
		startLibrary();
		// "Ann" matches the jingle's title, but it is not music; the artist matches two songs.
		assertEquals(2, DataHandler.searchSongs(activity.getContentResolver(), "Ann").size());
		// The jingle's album and artist match too, and the music filter still holds.
		assertEquals(1, DataHandler.searchSongs(activity.getContentResolver(), "Secon").size());
		// "o" matches only Bob; Ann has no o.
		assertEquals(1, DataHandler.searchArtists(activity.getContentResolver(), "o").size());
		// "n" finds Second by its title and First through Ann.
		assertEquals(2, DataHandler.searchAlbums(activity.getContentResolver(), "n").size());
		// Only the jingle contains "Ann's", and it is filtered out.
		assertTrue(DataHandler.searchSongs(activity.getContentResolver(), "Ann's").isEmpty());
		assertTrue(DataHandler.searchAlbums(activity.getContentResolver(), "'; DROP TABLE audio; --").isEmpty());
		// The three music songs are still there after the quote-laden query.
		assertEquals(3, DataHandler.getAllSongs(activity.getContentResolver()).size());
	}

}
