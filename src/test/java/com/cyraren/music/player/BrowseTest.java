/*
 * Drives the library screens through the harness on a four-line library: two songs from one album
 * by one artist, one song by a second artist, and a short ringtone entry with extra trailing
 * fields. The tests cover the drawer's root screens, the artists, albums, songs and genres tabs,
 * the album, artist, genre and folder screens, the empty-state panels, and row menus that jump
 * between screens and back. Each row is compared as its visible texts joined with " | ", in
 * adapter order.
 */
package com.cyraren.music.player;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyraren.music.player.data.Folder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppHarness {

	private void startLibrary() throws Exception {
		start(song("Morning", "Ann", "First", "Folk", 185000, "/music/ann/first/morning.mp3"),
				song("Evening", "Ann", "First", "Folk", 61000, "/music/ann/first/evening.mp3"),
				song("Noon", "Bob", "Second", "Jazz", 125000, "/music/bob/noon.mp3"),
				song("Ringtone", "Bob", "Second", "Jazz", 3000, "/music/bob/ring.ogg") + "\t\t0");
	}

	private String errorMessage() {
		// onScreen picks the visible error text, because each tab page holds its own copy of the
		// panel.
		return ((TextView) onScreen(R.id.error_massage)).getText().toString();
	}

	@Test
	public void drawerSwitchesRootScreensAndComesBackToTheLibrary() throws Exception {
		startLibrary();
		// Drawer positions, as asserted here: 1 is the library, 2 folders, 3 playlists.
		activity.getDrawer().setSelection(2, true);
		host.settle();
		assertEquals("Folders", title());
		// The tab strip belongs only to the library and is hidden on other root screens.
		assertEquals(View.GONE, activity.findViewById(R.id.sliding_tabs).getVisibility());

		navigationClick();
		assertTrue(activity.getDrawer().isDrawerOpen());

		activity.getDrawer().setSelection(3, true);
		host.settle();
		assertEquals("Playlists", title());

		activity.getDrawer().setSelection(1, true);
		host.settle();
		assertEquals("Library", title());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sliding_tabs).getVisibility());
		// Back at the library, the toggle shows the drawer indicator again instead of an up arrow.
		assertTrue(activity.getDrawer().getActionBarDrawerToggle().isDrawerIndicatorEnabled());
	}

	@Test
	public void songsTabListsMusicByTitleAfterTheShuffleRow() throws Exception {
		startLibrary();
		tab(2);
		RecyclerView list = list();
		// Position 0 is the shuffle row. The songs follow sorted by title, so Evening comes before
		// Morning, and the ringtone entry is absent.
		assertEquals(Arrays.asList("Shuffle all", "Evening | Ann", "Morning | Ann", "Noon | Bob"), rows(list));
		ImageView cover = (ImageView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.song_album_cover);
		// The test library has no album art, so every cover falls back to the placeholder.
		assertEquals(R.drawable.no_cover_small, shadowOf(cover.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void emptyLibraryShowsTheNotFoundPanels() throws Exception {
		// With no songs, the library file is written empty.
		start();
		assertEquals("No artists found", errorMessage());
		tab(1);
		assertEquals("No albums found", errorMessage());
		tab(2);
		assertEquals("No songs found", errorMessage());
	}

	@Test
	public void albumOpensWithItsHeaderAndNumberedSongs() throws Exception {
		startLibrary();
		tab(1);
		RecyclerView list = list();
		assertEquals(Arrays.asList("First | Ann", "Second | Bob"), rows(list));
		ImageView cover = (ImageView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.album_cover);
		assertEquals(R.drawable.no_cover_small, shadowOf(cover.getDrawable()).getCreatedFromResId());

		clickRow(list, 0);
		assertEquals("First", title());
		assertEquals("First", ((TextView) activity.findViewById(R.id.album_name)).getText().toString());
		assertEquals("Ann", ((TextView) activity.findViewById(R.id.album_artist)).getText().toString());
		assertEquals("2 songs", ((TextView) activity.findViewById(R.id.album_songs_count)).getText().toString());
		// Album songs are numbered in title order. The durations come from getDurationString:
		// 61000 ms shows as 1:01 and 185000 ms as 3:05.
		assertEquals(Arrays.asList("1 | Evening | 1:01", "2 | Morning | 3:05"), rows(list()));
	}

	@Test
	public void artistOpensWithItsSongsAndCount() throws Exception {
		startLibrary();
		RecyclerView list = list();
		// The count text switches between "songs" and "song". The second artist shows 1 because
		// the ringtone is not counted.
		assertEquals(Arrays.asList("Ann | 2 songs", "Bob | 1 song"), rows(list));
		clickRow(list, 1);
		assertEquals("Bob", title());
		assertEquals("1 song", subtitle());
		assertEquals(Arrays.asList("Shuffle all", "Noon | Bob"), rows(list()));
	}

	@Test
	public void genresTabSkipsEmptyGenresAndOpensOne() throws Exception {
		startLibrary();
		// Adds a genre with no members straight to the content resolver; the genres tab is
		// expected to leave it out.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Genres.NAME, "Empty");
		activity.getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values);
		tab(3);
		RecyclerView list = list();
		assertEquals(Arrays.asList("Folk | 2 songs", "Jazz | 2 songs"), rows(list));
		// One cover a album: both Folk songs come from the same album.
		assertEquals(1, ((android.widget.GridLayout) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.album_covers_grid)).getChildCount());

		clickRow(list, 0);
		assertEquals("Folk", title());
		assertEquals("2 songs", subtitle());
		assertEquals(Arrays.asList("Shuffle all", "Evening | Ann", "Morning | Ann"), rows(list()));
	}

	@Test
	public void foldersCountSubfoldersAndOpenAFolder() throws Exception {
		startLibrary();
		activity.getDrawer().setSelection(2, true);
		host.settle();
		RecyclerView list = list();
		// The bob folder's ringtone is not music; ann counts its sub-folder first.
		assertEquals(Arrays.asList("first | 2 songs", "bob | 1 song"), rows(list));
		clickRow(list, 1);
		assertEquals("bob", title());
		assertEquals(Arrays.asList("Shuffle all", "Noon | Bob"), rows(list()));

		// Opens the screen for a folder path that holds no songs, and pushes it on the back stack
		// so the error button has a screen to return to.
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, new FolderFragment(new Folder("empty", "/music/empty")))
				.addToBackStack(null).commit();
		host.settle();
		assertEquals("No songs found", errorMessage());
		// The empty panel's button is expected to go back to the previous folder screen.
		click(onScreen(R.id.error_button));
		assertEquals("bob", title());
	}

	@Test
	public void goToArtistAndAlbumOpenTheirScreensAndReturn() throws Exception {
		startLibrary();
		tab(2);
		// Songs-tab row 1 is Evening, so "go to album" opens its album, First.
		menu(list(), 1, R.menu.song_item_actions, R.id.song_go_to_album);
		assertEquals("First", title());
		// On the album screen, row 0's "go to artist" opens the first artist. Back then returns to
		// the album.
		menu(list(), 0, R.menu.album_song_item_actions, R.id.album_song_go_to_artist);
		assertEquals("Ann", title());
		back();
		assertEquals("First", title());
		// The up arrow leaves the album for the library root.
		navigationClick();
		assertEquals("Library", title());

		// Row 3 of the songs tab is Noon, which belongs to the second artist.
		menu(list(), 3, R.menu.song_item_actions, R.id.song_go_to_artist);
		assertEquals("Bob", title());
		back();
		tab(1);
		menu(list(), 1, R.menu.album_item_actions, R.id.album_go_to_artist);
		assertEquals("Bob", title());
		back();
		assertEquals("Library", title());
		// Each "go to" action was undone with back, which leaves the library showing and the
		// drawer closed.
		assertFalse(activity.getDrawer().isDrawerOpen());
	}

}
