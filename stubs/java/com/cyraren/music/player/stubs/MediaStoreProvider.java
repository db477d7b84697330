// Stand-in for the device's media store (the "media" content provider), which only a device has.
// It keeps a small library in SQLite, filled from a tab-separated library file.
package com.cyraren.music.player.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers the external audio URIs: media, albums, artists, genres and their members, playlists and
 * their members, and album art files. Queries pass the caller's projection, selection, arguments
 * and sort order straight to SQLite. Playlist names are unique, so an insert under a taken name is
 * refused with null.
 */
public class MediaStoreProvider extends ContentProvider {

	private static final String AUDIO_COLUMNS = "audio._id AS _id, title, title_key, audio.artist AS artist, artist_id, "
			+ "audio.album AS album, album_id, _data, _display_name, duration, is_music";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER, "
				+ "album TEXT, album_id INTEGER, _data TEXT, _display_name TEXT, duration INTEGER, is_music INTEGER)");
		db.execSQL("CREATE TABLE album_rows (_id INTEGER PRIMARY KEY, album TEXT, album_key TEXT, artist TEXT, album_art TEXT)");
		db.execSQL("CREATE TABLE artist_rows (_id INTEGER PRIMARY KEY, artist TEXT, artist_key TEXT)");
		db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE genre_map (audio_id INTEGER, genre_id INTEGER)");
		db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT UNIQUE, date_added INTEGER, date_modified INTEGER)");
		db.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
		// Albums and artists, and their counts, are made of music only, so one with no music is
		// not listed.
		db.execSQL("CREATE VIEW albums AS SELECT * FROM (SELECT _id, album, album_key, artist, album_art, "
				+ "(SELECT count(*) FROM audio WHERE album_id = album_rows._id AND is_music != 0) AS numsongs "
				+ "FROM album_rows) WHERE numsongs > 0");
		db.execSQL("CREATE VIEW artists AS SELECT * FROM (SELECT _id, artist, artist_key, "
				+ "(SELECT count(*) FROM audio WHERE artist_id = artist_rows._id AND is_music != 0) AS number_of_tracks, "
				+ "(SELECT count(DISTINCT album_id) FROM audio WHERE artist_id = artist_rows._id AND is_music != 0) AS number_of_albums "
				+ "FROM artist_rows) WHERE number_of_tracks > 0");
		db.execSQL("CREATE VIEW genre_members AS SELECT " + AUDIO_COLUMNS + ", genre_id "
				+ "FROM audio JOIN genre_map ON audio._id = genre_map.audio_id");
		db.execSQL("CREATE VIEW playlist_members AS SELECT playlist_map._id AS _id, audio_id, playlist_id, play_order, title, title_key, "
				+ "artist, artist_id, album, album_id, _data, _display_name, duration, is_music "
				+ "FROM playlist_map JOIN audio ON audio._id = playlist_map.audio_id");
		return true;
	}

	/**
	 * Reads a library file, one song a line: title, artist, album, genre, duration in ms, file
	 * path and, optionally, a cover image file for the song's album and 0 for a file that is not
	 * music, separated by tabs. Returns
	 * the rows read, so the host can tell its media player each file's duration.
	 */
	public List<String[]> load(File library) throws IOException {
		List<String[]> songs = new ArrayList<String[]>();
		BufferedReader reader = new BufferedReader(new FileReader(library));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0 && !line.startsWith("#")) {
					String[] song = line.split("\t");
					addSong(song);
					songs.add(song);
				}
			}
		} finally {
			reader.close();
		}
		return songs;
	}

	private void addSong(String[] song) {
		String title = song[0], artist = song[1], album = song[2], genre = song[3], path = song[5];
		long artistId = idOf("artist_rows", "artist = ?", artist);
		if (artistId < 0) {
			ContentValues values = new ContentValues();
			values.put("artist", artist);
			values.put("artist_key", artist.toLowerCase());
			artistId = db.insert("artist_rows", null, values);
		}
		// As on a device, albums of the same name by different artists are different albums.
		long albumId = idOf("album_rows", "album = ? AND artist = ?", album, artist);
		if (albumId < 0) {
			ContentValues values = new ContentValues();
			values.put("album", album);
			values.put("album_key", album.toLowerCase());
			values.put("artist", artist);
			albumId = db.insert("album_rows", null, values);
		}
		if (song.length > 6 && song[6].length() > 0) {
			ContentValues values = new ContentValues();
			values.put("album_art", song[6]);
			db.update("album_rows", values, "_id = ?", new String[]{String.valueOf(albumId)});
		}
		long genreId = idOf("genres", "name = ?", genre);
		if (genreId < 0) {
			ContentValues values = new ContentValues();
			values.put("name", genre);
			genreId = db.insert("genres", null, values);
		}
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("title_key", title.toLowerCase());
		values.put("artist", artist);
		values.put("artist_id", artistId);
		values.put("album", album);
		values.put("album_id", albumId);
		values.put("_data", path);
		values.put("_display_name", new File(path).getName());
		values.put("duration", Integer.parseInt(song[4]));
		values.put("is_music", song.length > 7 ? Integer.parseInt(song[7]) : 1);
		long audioId = db.insert("audio", null, values);
		ContentValues member = new ContentValues();
		member.put("audio_id", audioId);
		member.put("genre_id", genreId);
		db.insert("genre_map", null, member);
	}

	private long idOf(String table, String selection, String... values) {
		Cursor cursor = db.query(table, new String[]{"_id"}, selection, values, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The table a URI reads, and the id that its path names (-1 for none), e.g.
	 * external/audio/playlists/3/members gives playlist_members and 3.
	 */
	private static Object[] target(Uri uri) {
		List<String> path = uri.getPathSegments();
		String kind = path.size() > 2 ? path.get(2) : "";
		long id = path.size() > 3 ? Long.parseLong(path.get(3)) : -1;
		boolean members = path.size() > 4 && "members".equals(path.get(4));
		if ("media".equals(kind)) {
			return new Object[]{"audio", id, "_id"};
		} else if ("genres".equals(kind)) {
			return members ? new Object[]{"genre_members", id, "genre_id"} : new Object[]{"genres", id, "_id"};
		} else if ("playlists".equals(kind)) {
			return members ? new Object[]{"playlist_members", id, "playlist_id"} : new Object[]{"playlists", id, "_id"};
		} else if ("albums".equals(kind) || "artists".equals(kind)) {
			return new Object[]{kind, id, "_id"};
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	/**
	 * Adds "column = id" to the caller's selection when the URI names an id, with the id as the
	 * last argument.
	 */
	private static String[] where(Object[] target, String selection, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		if (selectionArgs != null) {
			for (String arg : selectionArgs) {
				args.add(arg);
			}
		}
		String where = selection;
		if ((Long) target[1] >= 0) {
			String byId = target[2] + " = ?";
			where = selection == null ? byId : "(" + selection + ") AND " + byId;
			args.add(String.valueOf(target[1]));
		}
		args.add(0, where);
		return args.toArray(new String[args.size()]);
	}

	private static String[] rest(String[] array) {
		String[] rest = new String[array.length - 1];
		System.arraycopy(array, 1, rest, 0, rest.length);
		return rest;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Object[] target = target(uri);
		String table = (String) target[0];
		String[] where = where(target, selection, selectionArgs);
		return db.query(table, projection, where[0], rest(where), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Object[] target = target(uri);
		if ("genres".equals(target[0])) {
			return ContentUris.withAppendedId(uri, db.insert("genres", null, values));
		} else if ("playlists".equals(target[0])) {
			values.put("date_added", System.currentTimeMillis());
			long id = db.insert("playlists", null, values);
			return id < 0 ? null : ContentUris.withAppendedId(uri, id);
		} else if ("playlist_members".equals(target[0])) {
			values.put("playlist_id", (Long) target[1]);
			long id = db.insert("playlist_map", null, values);
			return id < 0 ? null : ContentUris.withAppendedId(uri, id);
		}
		throw new UnsupportedOperationException("Read-only URI " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Object[] target = target(uri);
		if (!"playlists".equals(target[0])) {
			throw new UnsupportedOperationException("Read-only URI " + uri);
		}
		String[] where = where(target, selection, selectionArgs);
		return db.updateWithOnConflict("playlists", values, where[0], rest(where), SQLiteDatabase.CONFLICT_IGNORE);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Object[] target = target(uri);
		String[] where = where(target, selection, selectionArgs);
		if ("playlists".equals(target[0])) {
			int deleted = db.delete("playlists", where[0], rest(where));
			db.execSQL("DELETE FROM playlist_map WHERE playlist_id NOT IN (SELECT _id FROM playlists)");
			return deleted;
		} else if ("playlist_members".equals(target[0])) {
			return db.delete("playlist_map", where[0], rest(where));
		}
		throw new UnsupportedOperationException("Read-only URI " + uri);
	}

	/**
	 * Opens the cover file of external/audio/albumart/ID; an album without one has no art.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		List<String> path = uri.getPathSegments();
		if (path.size() < 4 || !"albumart".equals(path.get(2))) {
			throw new FileNotFoundException(uri.toString());
		}
		Cursor cursor = db.query("album_rows", new String[]{"album_art"}, "_id = ?", new String[]{path.get(3)}, null, null, null);
		try {
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
			}
		} finally {
			cursor.close();
		}
		throw new FileNotFoundException(uri.toString());
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

}
