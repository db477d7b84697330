/*
 * Robolectric tests of DataHandler against a stub media store provider registered under the
 * "media" authority, with no activity. Before each test, the provider is loaded from a
 * tab-separated file with one song per line, giving title, artist, album, genre, a number and a
 * path. A line ending in "\t\t0" is a non-music row. Tests then call DataHandler through the
 * application's content resolver and check filtering, folder grouping, genre counts, exact
 * lookups, and which playlist writes report true.
 */
package com.cyraren.music.player.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.cyraren.music.player.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataHandlerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ContentResolver resolver;
	private MediaStoreProvider mediaStore;

	/**
	 * Each call writes a fresh temporary file; a later load in a test adds rows, because the
	 * earlier ones are still found afterwards.
	 */
	private void load(String songs) throws Exception {
		File library = folder.newFile();
		FileWriter writer = new FileWriter(library);
		writer.write(songs);
		writer.close();
		mediaStore.load(library);
	}

	@Before
	public void fillMediaStore() throws Exception {
		// Registering the provider makes resolver queries for "media" reach it.
		mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		load("Walk\tAnn\tRoads\tFolk\t1000\t/m/ann/walk.mp3\n"
				+ "Ride\tAnn\tRoads\tFolk\t1000\t/m/ann/live/ride.mp3\n"
				+ "Alarm\tAnn\tRoads\tFolk\t1000\t/m/ann/live/alarm.ogg\t\t0\n"
				+ "Bell\tBob\tSounds\tJazz\t1000\t/m/bob/bell.mp3\n");
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	private static List<String> titles(List<Song> songs) {
		List<String> titles = new ArrayList<String>();
		for (Song song : songs) {
			titles.add(song.getTitle());
		}
		return titles;
	}

	@Test
	public void nonMusicRowsAreLeftOut() {
		// Alarm is left out as non-music, and the titles come back sorted.
		assertEquals("[Bell, Ride, Walk]", titles(DataHandler.getAllSongs(resolver)).toString());
		Folder live = new Folder("live", "/m/ann/live");
		// Alarm shares Ride's directory but is still excluded.
		assertEquals("[Ride]", titles(DataHandler.getSongsByFolder(resolver, live)).toString());
	}

	@Test
	public void oneFolderPerDirectoryCountingItsSubfolders() {
		List<Folder> folders = DataHandler.getAllFolders(resolver);
		// Three directories hold songs: /m/bob, /m/ann/live and /m/ann.
		assertEquals(3, folders.size());
		// Folders come in the title order of their first song: Bell, Ride, Walk.
		assertEquals("/m/bob", folders.get(0).getPath());
		assertEquals("/m/ann/live", folders.get(1).getPath());
		assertEquals(1, folders.get(1).getCount());
		assertEquals("ann", folders.get(2).getName());
		// /m/ann has Walk directly and Ride below it in live, giving a count of 2, while live
		// alone counts 1.
		assertEquals(2, folders.get(2).getCount());
		assertEquals(1, folders.get(2).getThumbs().size());
	}

	@Test
	public void aFolderHoldsNoSongOfASiblingThatItsNameBegins() throws Exception {
		load("Tide\tAnn\tRoads\tFolk\t1000\t/m/annex/tide.mp3\n");
		// /m/annex begins with the text /m/ann but is a sibling directory, so Tide stays out.
		assertEquals("[Ride, Walk]", titles(DataHandler.getSongsByFolder(resolver, new Folder("ann", "/m/ann"))).toString());
	}

	@Test
	public void genresWithoutSongsAreSkipped() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Genres.NAME, "Silence");
		resolver.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values);
		List<Genre> genres = DataHandler.getAllGenres(resolver);
		// Silence has no members, so only Folk and Jazz remain.
		assertEquals(2, genres.size());
		assertEquals("Folk", genres.get(0).getName());
		// Folk's count of 3 covers Walk, Ride and Alarm, so the non-music row counts here.
		assertEquals(3, genres.get(0).getCount());
		assertEquals("Jazz", genres.get(1).getName());
	}

	@Test
	public void lookupsMatchExactlyOrReturnNull() {
		assertEquals("Ann", DataHandler.getArtistByName(resolver, "Ann").getArtist());
		// Name lookups are case-sensitive and match whole names only.
		assertNull(DataHandler.getArtistByName(resolver, "ann"));
		assertNull(DataHandler.getArtistByName(resolver, "An"));
		assertEquals("Sounds", DataHandler.getAlbumByName(resolver, "Sounds").getAlbum());
		assertNull(DataHandler.getAlbumByName(resolver, "Sound"));
		Album roads = DataHandler.getAlbumByName(resolver, "Roads");
		assertEquals("Roads", DataHandler.getAlbumById(resolver, roads.getId()).getAlbum());
		// An unknown id gives null rather than an error.
		assertNull(DataHandler.getAlbumById(resolver, 999));
	}

	@Test
	public void appendedMembersGetTheCountAsPlayOrder() {
		Playlist playlist = DataHandler.createPlaylist(resolver, "Mix");
		List<Song> songs = DataHandler.getAllSongs(resolver);
		// songs.get(2) is Walk, added first with play order 0; Bell follows with 1.
		DataHandler.addToPlaylist(resolver, playlist, songs.get(2));
		DataHandler.addToPlaylist(resolver, playlist, songs.get(0));
		android.database.Cursor cursor = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getId()),
				new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null, "_id");
		cursor.moveToNext();
		assertEquals(songs.get(2).getId(), cursor.getInt(0));
		assertEquals(0, cursor.getInt(1));
		cursor.moveToNext();
		assertEquals(1, cursor.getInt(1));
		cursor.close();
	}

	@Test
	public void playlistWritesAreTrueOnlyWhenARowChanged() {
		Playlist mix = DataHandler.createPlaylist(resolver, "Mix");
		Playlist other = DataHandler.createPlaylist(resolver, "Other");
		// A second playlist with an existing name is refused with null.
		assertNull(DataHandler.createPlaylist(resolver, "Mix"));
		DataHandler.addToPlaylist(resolver, mix, DataHandler.getAllSongs(resolver).get(0));
		Song member = DataHandler.getSongsByPlaylist(resolver, mix).get(0);
		assertTrue(DataHandler.removeFromPlaylist(resolver, mix, member));
		// The member row is already gone, so nothing changes and the result is false.
		assertFalse(DataHandler.removeFromPlaylist(resolver, mix, member));
		assertTrue(DataHandler.renamePlaylist(resolver, mix, "Road"));
		// A rename onto Other's name is refused.
		assertFalse(DataHandler.renamePlaylist(resolver, mix, "Other"));
		assertTrue(DataHandler.removePlaylist(resolver, other));
		assertFalse(DataHandler.removePlaylist(resolver, other));
		// Once Other is deleted, a second deletion and a rename both find no row and return false.
		assertFalse(DataHandler.renamePlaylist(resolver, other, "Gone"));
	}

}
