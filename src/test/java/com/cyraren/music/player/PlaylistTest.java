/*
 * Robolectric tests that drive the playlist features through the running activity on a 360x800dp
 * screen, then check the results on screen and in the media store read through DataHandler. Each
 * test starts the app with a three-song library, builds playlists straight through DataHandler,
 * and opens the Playlists screen from the drawer. It then acts through row menus and the dialogs
 * they raise. choose and type both take the newest fragment as the dialog and press its positive
 * button, so each must follow the action that opened that dialog. songsOf and songsOrder read
 * playlists back by name for the assertions.
 */
package com.cyraren.music.player;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyraren.music.player.data.DataHandler;
import com.cyraren.music.player.data.Playlist;
import com.cyraren.music.player.data.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PlaylistTest extends AppHarness {

	/**
	 * Ann's two songs share album First and genre Folk, so album and artist screens group them,
	 * while Bob's Noon stands alone on Second.
	 */
	private void startLibrary() throws Exception {
		start(song("Morning", "Ann", "First", "Folk", 185000, "/music/ann/morning.mp3"),
				song("Evening", "Ann", "First", "Folk", 61000, "/music/ann/evening.mp3"),
				song("Noon", "Bob", "Second", "Jazz", 125000, "/music/bob/noon.mp3"));
	}

	/**
	 * Makes a playlist of the songs, in the given order of the songs tab (Evening, Morning, Noon).
	 */
	private Playlist playlist(String name, int... songs) {
		// The indexes pick from getAllSongs at call time: playlist("Mix", 0, 2, 1) adds Evening,
		// Noon, Morning in that order, and with no indexes, as for "Empty", the playlist keeps no
		// members.
		Playlist playlist = DataHandler.createPlaylist(activity.getContentResolver(), name);
		List<Song> all = DataHandler.getAllSongs(activity.getContentResolver());
		for (int song : songs) {
			DataHandler.addToPlaylist(activity.getContentResolver(), playlist, all.get(song));
		}
		return playlist;
	}

	private void openPlaylists() {
		// Tests call this again after changing playlists through DataHandler so that the screen
		// shows the new rows; settle lets the fragment change finish before anything is read.
		activity.getDrawer().setSelection(3, true);
		host.settle();
	}

	/**
	 * Collects titles from every playlist whose name matches exactly; an unknown name gives an
	 * empty list rather than an error.
	 */
	private List<String> songsOf(String name) {
		List<String> titles = new ArrayList<String>();
		for (Playlist playlist : DataHandler.getAllPlaylists(activity.getContentResolver())) {
			if (playlist.getName().equals(name)) {
				for (Song song : DataHandler.getSongsByPlaylist(activity.getContentResolver(), playlist)) {
					titles.add(song.getTitle());
				}
			}
		}
		return titles;
	}

	private MaterialDialog dialog() {
		host.settle();
		// The newest fragment is taken to be the dialog, so a ClassCastException here means no
		// dialog was opened; settle first so a just-requested dialog is committed.
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		return (MaterialDialog) ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog();
	}

	private void choose(int which) {
		MaterialDialog dialog = dialog();
		// Indexes follow the existing playlists in name order, then one entry that asks for a new
		// name: with Mix and Fresh present, 0 is Fresh, 1 is Mix and 2 leads to the name prompt.
		dialog.setSelectedIndex(which);
		click(dialog.getActionButton(DialogAction.POSITIVE));
	}

	private void type(String text) {
		MaterialDialog dialog = dialog();
		dialog.getInputEditText().setText(text);
		click(dialog.getActionButton(DialogAction.POSITIVE));
	}

	/**
	 * Waits for the dialogs' queue savers, which add songs on their own threads.
	 */
	private void waitForSongs(String name, int count) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about ten seconds at most, and returns quietly on
		// timeout so that the next assertion reports the shortfall.
		for (int i = 0; i < 200 && songsOf(name).size() < count; i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void playlistsScreenListsPlaylistsWithCountsAndCovers() throws Exception {
		startLibrary();
		openPlaylists();
		// With no playlists yet, the screen shows the not-found panel instead of a list.
		assertEquals("No playlists found", ((android.widget.TextView) onScreen(R.id.error_massage)).getText().toString());

		playlist("Mix", 0, 2, 1);
		playlist("Empty");
		openPlaylists();
		RecyclerView list = list();
		// Rows sort by name, and the row text joins the name to a count whose noun follows the
		// number: "0 songs", "3 songs", but "1 song" further down.
		assertEquals(Arrays.asList("Empty | 0 songs", "Mix | 3 songs"), rows(list));
		GridLayout empty = (GridLayout) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.album_covers_grid);
		// A playlist without songs gets the small placeholder cover.
		assertEquals(R.drawable.no_cover_small, shadowOf(((ImageView) empty.getChildAt(0)).getDrawable()).getCreatedFromResId());
		GridLayout mix = (GridLayout) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.album_covers_grid);
		// Mix's three songs yield two covers, matching the two albums First and Second among them.
		assertEquals(2, mix.getChildCount());
	}

	@Test
	public void playlistOpensWithItsSongsOrTheNotFoundPanel() throws Exception {
		startLibrary();
		playlist("Mix", 2, 0);
		playlist("Empty");
		openPlaylists();
		// Row 1 is Mix because Empty sorts first.
		clickRow(list(), 1);
		assertEquals("Mix", title());
		// A shuffle row leads, and Evening lists before Noon even though Noon was added first.
		assertEquals(Arrays.asList("Shuffle all", "Evening | Ann", "Noon | Bob"), rows(list()));
		back();
		clickRow(list(), 0);
		assertEquals("No songs found", ((android.widget.TextView) onScreen(R.id.error_massage)).getText().toString());
		// The not-found panel's button returns to the playlist list.
		click(onScreen(R.id.error_button));
		assertEquals("Playlists", title());
	}

	@Test
	public void playlistMenuPlaysRenamesAndDeletes() throws Exception {
		startLibrary();
		playlist("Mix", 2, 0);
		playlist("Other", 1);
		openPlaylists();
		// Row 0 is Mix; playing it starts Evening and queues both of its songs.
		menu(list(), 0, R.menu.playlist_item_actions, R.id.playlist_play);
		assertEquals("Evening", activity.getMusicService().getNowPlayingSong().getTitle());
		assertEquals(2, activity.getMusicService().getQueue().size());

		menu(list(), 0, R.menu.playlist_item_actions, R.id.playlist_rename);
		type("Road Mix");
		assertEquals("Playlist successfully renamed", ShadowToast.getTextOfLatestToast());
		menu(list(), 0, R.menu.playlist_item_actions, R.id.playlist_rename);
		type("Other");
		// Renaming onto a name already taken fails and leaves the playlist as it was.
		assertEquals("Renaming playlist failed", ShadowToast.getTextOfLatestToast());
		openPlaylists();
		// Only the first rename took effect, so Road Mix now sorts after Other.
		assertEquals(Arrays.asList("Other | 1 song", "Road Mix | 2 songs"), rows(list()));

		menu(list(), 0, R.menu.playlist_item_actions, R.id.playlist_delete);
		// Deleting row 0 removes Other, both from the screen and from the store.
		assertEquals(Arrays.asList("Road Mix | 2 songs"), rows(list()));
		assertEquals(1, DataHandler.getAllPlaylists(activity.getContentResolver()).size());
		// An empty playlist has nothing to play.
		playlist("Silence");
		openPlaylists();
		menu(list(), 1, R.menu.playlist_item_actions, R.id.playlist_play);
		// Silence sorts second, and the queue still holds Road Mix's two songs.
		assertEquals(2, activity.getMusicService().getQueue().size());
	}

	@Test
	public void addToPlaylistChoosesOrCreatesAPlaylist() throws Exception {
		startLibrary();
		playlist("Mix");
		// Tab 2 is Songs; row 0 is the shuffle row, so rows 1 to 3 are Evening, Morning, Noon.
		tab(2);
		menu(list(), 3, R.menu.song_item_actions, R.id.song_add_to_playlist);
		// With only Mix present, index 0 is Mix.
		choose(0);
		assertEquals(Arrays.asList("Noon"), songsOf("Mix"));

		menu(list(), 1, R.menu.song_item_actions, R.id.song_add_to_playlist);
		choose(1);
		type("Fresh");
		assertEquals(Arrays.asList("Evening"), songsOf("Fresh"));
		menu(list(), 2, R.menu.song_item_actions, R.id.song_add_to_playlist);
		// With Fresh and Mix present, index 2 is the new-name entry, and the duplicate name is
		// refused with a toast.
		choose(2);
		type("Fresh");
		assertEquals("Such playlist already exists", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Evening"), songsOf("Fresh"));

		clickRow(list(), 2);
		// Row 2 plays Morning; row 1 of the shown queue is Noon, and index 0 is now Fresh.
		click(activity.findViewById(R.id.player_action_show_queue_header));
		menu((RecyclerView) activity.findViewById(R.id.queue_recyclerview), 1, R.menu.queue_item_actions, R.id.queue_add_to_paylist);
		choose(0);
		assertEquals(Arrays.asList("Evening", "Noon"), songsOf("Fresh"));

		tab(1);
		clickRow(list(), 0);
		// Album First's row 1 is Morning, and index 1 is Mix, which sorts after Fresh.
		menu(list(), 1, R.menu.album_song_item_actions, R.id.album_song_add_to_playlist);
		choose(1);
		assertEquals(Arrays.asList("Morning", "Noon"), songsOf("Mix"));

		android.view.View menuButton = activity.findViewById(R.id.player_action_menu_header);
		android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(activity, menuButton);
		popup.inflate(R.menu.player_actions);
		// The player's menu button listener also handles the popup's items, so the test inflates
		// the same menu and hands items to it directly.
		android.support.v7.widget.PopupMenu.OnMenuItemClickListener player = (android.support.v7.widget.PopupMenu.OnMenuItemClickListener) shadowOf(menuButton).getOnClickListener();
		player.onMenuItemClick(popup.getMenu().findItem(R.id.player_add_to_playlist));
		choose(2);
		// Index 2 is the new-name entry here, and the playing song, Morning, goes into Now.
		type("Now");
		assertEquals(Arrays.asList("Morning"), songsOf("Now"));
		player.onMenuItemClick(popup.getMenu().findItem(R.id.player_save_queue));
		// With Fresh, Mix and Now present, index 3 asks for a name, and the whole queue is saved
		// under it.
		choose(3);
		type("Saved");
		waitForSongs("Saved", 3);
		// songsOrder, not songsOf, is used so that the check covers the queue order Morning, Noon,
		// Evening.
		assertEquals(Arrays.asList("Morning", "Noon", "Evening"), songsOrder("Saved"));
	}

	/**
	 * The playlist's songs in the order they were added.
	 */
	private List<String> songsOrder(String name) {
		List<String> titles = new ArrayList<String>();
		for (Playlist playlist : DataHandler.getAllPlaylists(activity.getContentResolver())) {
			if (playlist.getName().equals(name)) {
				// Orders member rows by _id, so titles come back in the order the rows were
				// inserted.
				android.database.Cursor cursor = activity.getContentResolver().query(
						android.provider.MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getId()),
						new String[]{"title"}, null, null, "_id");
				while (cursor.moveToNext()) {
					titles.add(cursor.getString(0));
				}
				cursor.close();
			}
		}
		return titles;
	}

	@Test
	public void removeFromPlaylistRemovesTheMemberRow() throws Exception {
		startLibrary();
		Playlist mix = playlist("Mix", 0, 1);
		List<Song> members = DataHandler.getSongsByPlaylist(activity.getContentResolver(), mix);
		// members.get(0) is Evening; removing it returns true because a member row was deleted.
		assertTrue(DataHandler.removeFromPlaylist(activity.getContentResolver(), mix, members.get(0)));
		assertEquals(Arrays.asList("Morning"), songsOf("Mix"));
	}

}
