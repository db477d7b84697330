/*
 * Reads the device's MediaStore audio catalogue through a ContentResolver and turns its rows into
 * Song, Album, Artist, Playlist, Genre and Folder objects. It also creates, renames and deletes
 * playlists and adds or removes their members. The methods are static and share no state. Each one
 * builds a selection string with ? placeholders and a matching argument array, runs a query, looks
 * up column indexes once, then walks the cursor from moveToFirst through moveToNext. List methods
 * return an empty list when the query yields no rows, and the single-item lookups return null. The
 * playlist, genre and folder listings run one extra query per item to get a member count and a set
 * of album-art URIs.
 */
package com.cyraren.music.player.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Artists;
import android.provider.MediaStore.Audio.Genres;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Has no fields, so every result comes straight from the provider's contents at call time and
 * nothing is cached between calls.
 */
public class DataHandler {
	
	public static List<Song> getAllSongs(ContentResolver contentResolver){
		List<Song> songData = new ArrayList<Song>();
		Uri uri = Media.EXTERNAL_CONTENT_URI;
		// Keeps only rows whose IS_MUSIC flag is non-zero. The zero is passed as a bound argument
		// in selectionArgs rather than written into the SQL text.
		String selection = Media.IS_MUSIC+"<> ?";
		String[] selectionArgs = new String[]{"0"};
		// A null projection asks for every column. TITLE_KEY is the provider's normalized sort key
		// for titles, so the list comes back in title order.
		Cursor cursor = contentResolver.query(uri, null, selection,selectionArgs, Media.TITLE_KEY);
		if(cursor != null){
		if(cursor.moveToFirst()){
			// Column positions are the same for every row of one cursor, so the indexes are looked
			// up once here instead of once per row.
			int idColumnIndex =cursor.getColumnIndex(Media._ID);
			int albumIdColumnIndex =cursor.getColumnIndex(Audio.Media.ALBUM_ID);
			int artistIdColumnIndex =cursor.getColumnIndex(Audio.Media.ARTIST_ID);
			int titleColumnIndex =cursor.getColumnIndex(Media.TITLE);
			int artistColumnIndex =cursor.getColumnIndex(Media.ARTIST);
			int dataColumnIndex =cursor.getColumnIndex(Media.DATA);
			int durationColumnIndex =cursor.getColumnIndex(Media.DURATION);
			int albumColumnIndex =cursor.getColumnIndex(Media.ALBUM);
			do{
				// The same eight-column row-to-Song mapping appears in every song query below. A
				// change to how a Song is filled must be made in all of them to keep the lists
				// consistent.
				Song song = new Song(cursor.getInt(idColumnIndex));
				song.setAlbum(cursor.getString(albumColumnIndex));
				song.setAlbumId(cursor.getInt(albumIdColumnIndex));
				song.setArtist(cursor.getString(artistColumnIndex));
				song.setArtistId(cursor.getInt(artistIdColumnIndex));
				song.setData(cursor.getString(dataColumnIndex));
				song.setDuration(cursor.getInt(durationColumnIndex));
				song.setTitle(cursor.getString(titleColumnIndex));
				songData.add(song);
				
			}while(cursor.moveToNext());
		}	
		// Closed only inside the null check, because a null cursor has nothing to release.
		cursor.close();
	}
		return songData;
	}
	public static List<Album> getAllAlbums(ContentResolver contentResolver){
		List<Album> albumData = new ArrayList<Album>();
		Uri uri = Albums.EXTERNAL_CONTENT_URI;
		// ALBUM_KEY is the provider's sort key for album names, so albums come back in name order.
		Cursor cursor = contentResolver.query(uri, null, null,null, Albums.ALBUM_KEY);
		if(cursor != null)
		if(cursor.moveToFirst()){
			int albumColumnIndex =cursor.getColumnIndex(Albums.ALBUM);
			int artistColumnIndex =cursor.getColumnIndex(Albums.ARTIST);
			int idColumnIndex =cursor.getColumnIndex(Albums._ID);
			int albumArtColumnIndex =cursor.getColumnIndex(Albums.ALBUM_ART);
			int songsCountColumnIndex =cursor.getColumnIndex(Albums.NUMBER_OF_SONGS);
			do{
				// Album takes its values positionally in this order: id, album name, artist,
				// number of songs, album-art path.
				Album album = new Album(cursor.getInt(idColumnIndex),cursor.getString(albumColumnIndex),
						cursor.getString(artistColumnIndex),cursor.getInt(songsCountColumnIndex),cursor.getString(albumArtColumnIndex)
						);
				albumData.add(album);
				
			}while(cursor.moveToNext());
		}	
		if(cursor != null)
			cursor.close();
		return albumData;
	}
	public static List<Artist> getAllArtists(ContentResolver contentResolver){
		List<Artist> artistData = new ArrayList<Artist>();
		Uri uri = Artists.EXTERNAL_CONTENT_URI;
		// ARTIST_KEY orders artists by the provider's normalized artist sort key.
		Cursor cursor = contentResolver.query(uri, null, null,null, Artists.ARTIST_KEY);
		if(cursor != null)
		if(cursor.moveToFirst()){
			int artistColumnIndex =cursor.getColumnIndex(Artists.ARTIST);
			int idColumnIndex =cursor.getColumnIndex(Artists._ID);
			int numberOfTracksColumnIndex =cursor.getColumnIndex(Artists.NUMBER_OF_TRACKS);
			do{
				// Artist takes id, name and track count in that order. The same mapping is used by
				// searchArtists and getArtistByName.
				Artist artist = new Artist(cursor.getInt(idColumnIndex),cursor.getString(artistColumnIndex),
						cursor.getInt(numberOfTracksColumnIndex));
				artistData.add(artist);
				
			}while(cursor.moveToNext());
		}
		if(cursor != null)
			cursor.close();
		return artistData;	
	}
	public static List<Playlist> getAllPlaylists(ContentResolver contentResolver){
		List<Playlist> playlistData = new ArrayList<Playlist>();
		Uri uri = Playlists.EXTERNAL_CONTENT_URI;
		// Playlists are ordered by their plain NAME column.
		Cursor cursor = contentResolver.query(uri, null, null,null, Playlists.NAME);
		if(cursor != null)
		if(cursor.moveToFirst()){
			int nameColumnIndex =cursor.getColumnIndex(Playlists.NAME);
			int idColumnIndex =cursor.getColumnIndex(Playlists._ID);
			do{
				Playlist playlist = new Playlist(cursor.getInt(idColumnIndex));
				playlist.setName(cursor.getString(nameColumnIndex));
				
				// Opens a second query for each playlist, so the number of queries grows with the
				// number of playlists.
				Uri currentPlaylistUri = Playlists.Members.getContentUri("external", cursor.getLong(idColumnIndex));
				Cursor playlistCursor = contentResolver.query(currentPlaylistUri, null, null, null, null);
				if(playlistCursor != null)
				if(playlistCursor.moveToFirst()){
					int albumIdColumnIndex = playlistCursor.getColumnIndex(Media.ALBUM_ID);
					
					HashSet<String> thumbs = new HashSet<String>();
					do{
						Uri thumb = ContentUris.withAppendedId(
								Uri.parse("content://media/external/audio/albumart"), 
								playlistCursor.getInt(albumIdColumnIndex));
						thumbs.add(thumb.toString());
					}while(playlistCursor.moveToNext());
					playlist.addThumbs(thumbs);
					// The count is the number of member rows. A playlist with no members skips
					// both addThumbs and setCount, so it keeps whatever defaults Playlist starts
					// with.
					playlist.setCount(playlistCursor.getCount());
				}
				playlistCursor.close();
				playlistData.add(playlist);
			}while(cursor.moveToNext());
		}
		cursor.close();
		
		return playlistData;	
	}
	public static List<Genre> getAllGenres(ContentResolver contentResolver){
		List<Genre> genreData = new ArrayList<Genre>();
		Uri uri = Genres.EXTERNAL_CONTENT_URI;
		Cursor cursor = contentResolver.query(uri, null, null,null, Genres.NAME);
		if(cursor != null)
		if(cursor.moveToFirst()){
			int nameColumnIndex =cursor.getColumnIndex(Genres.NAME);
			int idColumnIndex =cursor.getColumnIndex(Genres._ID);
			do{
				Uri currentGenreUri = Genres.Members.getContentUri("external", cursor.getLong(idColumnIndex));
				// Only DISPLAY_NAME and ALBUM_ID are requested, because only the row count and
				// album IDs are used below.
				Cursor genreCursor = contentResolver.query(currentGenreUri, new String[]{Media.DISPLAY_NAME,Media.ALBUM_ID}, null,null, null);
				// genres without any songs are skipped
				if(genreCursor.getCount() != 0){
					// The Genre is built only after the empty check, so a genre with no member
					// songs never reaches the list.
					Genre genre= new Genre(cursor.getInt(idColumnIndex));
					genre.setName(cursor.getString(nameColumnIndex));
					// getCount is taken before iteration, so it counts every member row, including
					// rows that share an album.
					genre.setCount(genreCursor.getCount());
					if(genreCursor != null)
					if(genreCursor.moveToFirst()){
						int albumIdColumnIndex = genreCursor.getColumnIndex(Media.ALBUM_ID);
						
						HashSet<String> thumbs = new HashSet<String>();
						do{
							// Builds album-art URIs the same way as the playlist listing, so a
							// genre whose songs span two albums gets two thumbnail URIs.
							Uri thumb = ContentUris.withAppendedId(
									Uri.parse("content://media/external/audio/albumart"), 
									genreCursor.getInt(albumIdColumnIndex));
							thumbs.add(thumb.toString());
						}while(genreCursor.moveToNext());
						genre.addThumbs(thumbs);
					}
					genreData.add(genre);
				}
				genreCursor.close();
			}while(cursor.moveToNext());
		}
		if(cursor != null)
			cursor.close();
		return genreData;	
	}
	
	public static List<Folder> getAllFolders(ContentResolver contentResolver){
		List<Folder> data = new ArrayList<Folder>();
		// Walks every music file and derives its folder, so only directories that hold at least
		// one music row can appear.
		Uri uri = Media.EXTERNAL_CONTENT_URI;
		String selection = Media.IS_MUSIC+"<> ?";
		String[] selectionArgs = new String[]{"0"};
		Cursor cursor = contentResolver.query(uri, null, selection,selectionArgs, Media.TITLE_KEY);
		if(cursor != null){
		if(cursor.moveToFirst()){
			int dataColumnIndex =cursor.getColumnIndex(Media.DATA);
			do{
				// DATA holds the file's path, and its parent directory becomes the folder. For
				// example, /music/rock/a.mp3 yields name "rock" and path "/music/rock".
				File file = new File(cursor.getString(dataColumnIndex));
				file = file.getParentFile();
				Folder folder= new Folder(file.getName(), file.getPath());
				// List.contains compares with Folder.equals and scans the whole list. Only the
				// first file seen from a directory triggers the count query, and folders appear in
				// the order of their first song by title.
				if(!data.contains(folder)){
					// The LIKE prefix match counts every music file whose path begins with the
					// folder path and a separator, including files in its subdirectories but not
					// those of a sibling whose name starts with this folder's name.
					String songSelection = Media.IS_MUSIC+"<> ? AND "+ Media.DATA+ " LIKE ?";
					String[] songSelectionArgs = new String[]{"0",folder.getPath()+File.separator+"%"};
					Cursor songCursor = contentResolver.query(uri, null, songSelection,songSelectionArgs, Media.TITLE_KEY);
					if(songCursor != null)
					if(songCursor.moveToFirst()){
						// The count is the number of rows matching the prefix. Songs in subfolders
						// are counted here as well as in their own folder's entry.
						folder.setCount(songCursor.getCount());
						int albumIdColumnIndex = songCursor.getColumnIndex(Media.ALBUM_ID);
						
						HashSet<String> thumbs = new HashSet<String>();
						do{
							Uri thumb = ContentUris.withAppendedId(
									Uri.parse("content://media/external/audio/albumart"), 
									songCursor.getInt(albumIdColumnIndex));
							thumbs.add(thumb.toString());
						}while(songCursor.moveToNext());
						folder.addThumbs(thumbs);
						songCursor.close();
					}
				// The folder is added even when the count query returned no rows. In that case its
				// count and thumbnails are left unset.
				data.add(folder);
				}
			}while(cursor.moveToNext());
			cursor.close();
		}	
	}
		return data;
	}
	
	public static List<Song> getSongsByAlbum(ContentResolver contentResolver,
			Album album) {
		List<Song> data = new ArrayList<Song>();
		Uri uri = Media.EXTERNAL_CONTENT_URI;
		// Both placeholders are bound in order: "0" for the music flag, then the album id turned
		// into text by String.valueOf.
		String selection = Media.IS_MUSIC+" <> ? AND "+Media.ALBUM_ID+" = ?";
		String[] selectionArgs = new String[]{"0",String.valueOf(album.getId())};
		// Sorted by TITLE_KEY, so an album's songs come back in title order, not track order.
		Cursor cursor = contentResolver.query(uri, null, selection,selectionArgs, Media.TITLE_KEY);
		if(cursor != null){
			if(cursor.moveToFirst()){
				int idColumnIndex =cursor.getColumnIndex(Media._ID);
				int albumIdColumnIndex =cursor.getColumnIndex(Audio.Media.ALBUM_ID);
				int artistIdColumnIndex =cursor.getColumnIndex(Audio.Media.ARTIST_ID);
				int titleColumnIndex =cursor.getColumnIndex(Media.TITLE);
				int artistColumnIndex =cursor.getColumnIndex(Media.ARTIST);
				int dataColumnIndex =cursor.getColumnIndex(Media.DATA);
				int durationColumnIndex =cursor.getColumnIndex(Media.DURATION);
				int albumColumnIndex =cursor.getColumnIndex(Media.ALBUM);
				do{
					Song song = new Song(cursor.getInt(idColumnIndex));
					song.setAlbum(cursor.getString(albumColumnIndex));
					song.setAlbumId(cursor.getInt(albumIdColumnIndex));
					song.setArtist(cursor.getString(artistColumnIndex));
					song.setArtistId(cursor.getInt(artistIdColumnIndex));
					song.setData(cursor.getString(dataColumnIndex));
					song.setDuration(cursor.getInt(durationColumnIndex));
					song.setTitle(cursor.getString(titleColumnIndex));
					data.add(song);
				}while(cursor.moveToNext());
			}	
			cursor.close();
		}
		return data;
	}
	
	public static List<Song> getSongsByArtist(ContentResolver contentResolver,
			Artist artist) {
		List<Song> data = new ArrayList<Song>();
		Uri uri = Media.EXTERNAL_CONTENT_URI;
		// Same shape as getSongsByAlbum, but it filters on ARTIST_ID, so every song credited to
		// that artist id matches, across albums.
		String selection = Media.IS_MUSIC+" <> ? AND "+Media.ARTIST_ID+" = ?";
		String[] selectionArgs = new String[]{"0",String.valueOf(artist.getId())};
		Cursor cursor = contentResolver.query(uri, null, selection,selectionArgs, Media.TITLE_KEY);
		if(cursor != null){
			if(cursor.moveToFirst()){
				int idColumnIndex =cursor.getColumnIndex(Media._ID);
				int albumIdColumnIndex =cursor.getColumnIndex(Audio.Media.ALBUM_ID);
				int artistIdColumnIndex =cursor.getColumnIndex(Audio.Media.ARTIST_ID);
				int titleColumnIndex =cursor.getColumnIndex(Media.TITLE);
				int artistColumnIndex =cursor.getColumnIndex(Media.ARTIST);
				int dataColumnIndex =cursor.getColumnIndex(Media.DATA);
				int durationColumnIndex =cursor.getColumnIndex(Media.DURATION);
				int albumColumnIndex =cursor.getColumnIndex(Media.ALBUM);
				do{
					Song song = new Song(cursor.getInt(idColumnIndex));
					song.setAlbum(cursor.getString(albumColumnIndex));
					song.setAlbumId(cursor.getInt(albumIdColumnIndex));
					song.setArtist(cursor.getString(artistColumnIndex));
					song.setArtistId(cursor.getInt(artistIdColumnIndex));
					song.setData(cursor.getString(dataColumnIndex));
					song.setDuration(cursor.getInt(durationColumnIndex));
					song.setTitle(cursor.getString(titleColumnIndex));
					data.add(song);
				}while(cursor.moveToNext());
			}	
			cursor.close();
		}
		return data;
	}
	
	public static List<Song> getSongsByPlaylist(ContentResolver contentResolver,
			Playlist playlist) {
		List<Song> data = new ArrayList<Song>();
		// Queries the members table of the given playlist instead of the main media table. Member
		// rows expose the audio columns read below under the same names.
		Uri uri = Playlists.Members.getContentUri("external", playlist.getId());
		String selection = Media.IS_MUSIC+"<> ?";
		String[] selectionArgs = new String[]{"0"};
		// Sorted by title, not by the playlist's PLAY_ORDER, so the list does not follow the order
		// in which members were added.
		Cursor cursor = contentResolver.query(uri, null, selection,selectionArgs, Media.TITLE_KEY);
		if(cursor != null){
		if(cursor.moveToFirst()){
			int idColumnIndex =cursor.getColumnIndex(Media._ID);
			int albumIdColumnIndex =cursor.getColumnIndex(Audio.Media.ALBUM_ID);
			int artistIdColumnIndex =cursor.getColumnIndex(Audio.Media.ARTIST_ID);
			int titleColumnIndex =cursor.getColumnIndex(Media.TITLE);
			int artistColumnIndex =cursor.getColumnIndex(Media.ARTIST);
			int dataColumnIndex =cursor.getColumnIndex(Media.DATA);
			int durationColumnIndex =cursor.getColumnIndex(Media.DURATION);
			int albumColumnIndex =cursor.getColumnIndex(Media.ALBUM);
			do{
				Song song = new Song(cursor.getInt(idColumnIndex));
				song.setAlbum(cursor.getString(albumColumnIndex));
				song.setAlbumId(cursor.getInt(albumIdColumnIndex));
				song.setArtist(cursor.getString(artistColumnIndex));
				song.setArtistId(cursor.getInt(artistIdColumnIndex));
				song.setData(cursor.getString(dataColumnIndex));
				song.setDuration(cursor.getInt(durationColumnIndex));
				song.setTitle(cursor.getString(titleColumnIndex));
				data.add(song);
			}while(cursor.moveToNext());
		}	
		cursor.close();
	}
		return data;
	}
	
	public static List<Song> getSongsByGenre(ContentResolver contentResolver,
			Genre genre) {
		List<Song> data = new ArrayList<Song>();
		// Uses the genre's members URI, so only songs tagged with that genre id are returned,
		// still filtered to music rows.
		Uri uri = Genres.Members.getContentUri("external", genre.getId());
		String selection = Media.IS_MUSIC+"<> ?";
		String[] selectionArgs = new String[]{"0"};
		Cursor cursor = contentResolver.query(uri, null, selection,selectionArgs, Media.TITLE_KEY);
		if(cursor != null){
			if(cursor.moveToFirst()){
				int idColumnIndex =cursor.getColumnIndex(Media._ID);
				int albumIdColumnIndex =cursor.getColumnIndex(Audio.Media.ALBUM_ID);
				int artistIdColumnIndex =cursor.getColumnIndex(Audio.Media.ARTIST_ID);
				int titleColumnIndex =cursor.getColumnIndex(Media.TITLE);
				int artistColumnIndex =cursor.getColumnIndex(Media.ARTIST);
				int dataColumnIndex =cursor.getColumnIndex(Media.DATA);
				int durationColumnIndex =cursor.getColumnIndex(Media.DURATION);
				int albumColumnIndex =cursor.getColumnIndex(Media.ALBUM);
				do{
					Song song = new Song(cursor.getInt(idColumnIndex));
					song.setAlbum(cursor.getString(albumColumnIndex));
					song.setAlbumId(cursor.getInt(albumIdColumnIndex));
					song.setArtist(cursor.getString(artistColumnIndex));
					song.setArtistId(cursor.getInt(artistIdColumnIndex));
					song.setData(cursor.getString(dataColumnIndex));
					song.setDuration(cursor.getInt(durationColumnIndex));
					song.setTitle(cursor.getString(titleColumnIndex));
					data.add(song);
				}while(cursor.moveToNext());
			}	
			cursor.close();
		}
		return data;
	}
	
	public static List<Song> getSongsByFolder(ContentResolver contentResolver,
			Folder folder) {
		List<Song> data = new ArrayList<Song>();
		Uri uri = Media.EXTERNAL_CONTENT_URI;
		String selection = Media.IS_MUSIC+"<> ? AND "+ Media.DATA+ " LIKE ?";
		// Uses the same prefix pattern as the folder count in getAllFolders, so the number of
		// songs returned matches that folder's count.
		String[] selectionArgs = new String[]{"0",folder.getPath()+File.separator+"%"};
		Cursor cursor = contentResolver.query(uri, null, selection,selectionArgs, Media.TITLE_KEY);
		if(cursor != null){
		if(cursor.moveToFirst()){
			int idColumnIndex =cursor.getColumnIndex(Media._ID);
			int albumIdColumnIndex =cursor.getColumnIndex(Audio.Media.ALBUM_ID);
			int artistIdColumnIndex =cursor.getColumnIndex(Audio.Media.ARTIST_ID);
			int titleColumnIndex =cursor.getColumnIndex(Media.TITLE);
			int artistColumnIndex =cursor.getColumnIndex(Media.ARTIST);
			int dataColumnIndex =cursor.getColumnIndex(Media.DATA);
			int durationColumnIndex =cursor.getColumnIndex(Media.DURATION);
			int albumColumnIndex =cursor.getColumnIndex(Media.ALBUM);
			do{
				Song song = new Song(cursor.getInt(idColumnIndex));
				song.setAlbum(cursor.getString(albumColumnIndex));
				song.setAlbumId(cursor.getInt(albumIdColumnIndex));
				song.setArtist(cursor.getString(artistColumnIndex));
				song.setArtistId(cursor.getInt(artistIdColumnIndex));
				song.setData(cursor.getString(dataColumnIndex));
				song.setDuration(cursor.getInt(durationColumnIndex));
				song.setTitle(cursor.getString(titleColumnIndex));
				data.add(song);
			}while(cursor.moveToNext());
		}	
		cursor.close();
	}
		return data;
	}

	public static List<Artist> searchArtists(ContentResolver contentResolver,
			String search) {
		List<Artist> searchResults = new ArrayList<Artist>();
		Uri artistsUri = android.provider.MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
		String artistSelection = Artists.ARTIST+" LIKE ?";
		// Wraps the search text in % on both sides for a substring match. For example, "bea"
		// becomes "%bea%" and matches any artist name containing "bea".
		String[] artistSelectionArgs= {"%"+search+"%"};
		Cursor cursor = contentResolver.query(artistsUri, null, artistSelection, artistSelectionArgs, Artists.ARTIST_KEY);
		if(cursor != null)
		if(cursor.moveToFirst()){
			int artistColumnIndex =cursor.getColumnIndex(Artists.ARTIST);
			int idColumnIndex =cursor.getColumnIndex(Artists._ID);
			int numberOfTracksColumnIndex =cursor.getColumnIndex(Artists.NUMBER_OF_TRACKS);
			do{
				Artist artist = new Artist(cursor.getInt(idColumnIndex),
						cursor.getString(artistColumnIndex),
						cursor.getInt(numberOfTracksColumnIndex));
				
				searchResults.add(artist);
			}while(cursor.moveToNext());
		}
		if(cursor != null)
			cursor.close();
		return searchResults;
	}
	
	public static List<Album> searchAlbums(ContentResolver contentResolver,
			String search) {
		List<Album> searchResults = new ArrayList<Album>();
		Uri albumsUri = android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		// Matches on either the album title or the album's artist. The same pattern is supplied
		// twice because each ? consumes one argument in order.
		String albumSelection = Albums.ALBUM+" LIKE ? OR "+Albums.ARTIST+" LIKE ?";
		String[] albumSelectionArgs= {"%"+search+"%", "%"+search+"%"};
		Cursor cursor = contentResolver.query(albumsUri, null, albumSelection, albumSelectionArgs, Albums.ALBUM_KEY);
		if(cursor != null)
		if(cursor.moveToFirst()){
			int albumColumnIndex =cursor.getColumnIndex(Albums.ALBUM);
			int artistColumnIndex =cursor.getColumnIndex(Albums.ARTIST);
			int idColumnIndex =cursor.getColumnIndex(Albums._ID);
			int albumArtColumnIndex =cursor.getColumnIndex(Albums.ALBUM_ART);
			int songsCountColumnIndex =cursor.getColumnIndex(Albums.NUMBER_OF_SONGS);
			do{
				Album album = new Album(cursor.getInt(idColumnIndex),
						cursor.getString(albumColumnIndex),
						cursor.getString(artistColumnIndex),
						cursor.getInt(songsCountColumnIndex),
						cursor.getString(albumArtColumnIndex));
				
				searchResults.add(album);
			}while(cursor.moveToNext());
		}
		if(cursor != null)
			cursor.close();
		return searchResults;
	}
	
	public static List<Song> searchSongs(ContentResolver contentResolver,
			String search) {
		List<Song> searchResults= new ArrayList<Song>();
		Uri uri = Media.EXTERNAL_CONTENT_URI;
		// The parentheses make the music flag apply to all three LIKE tests. Without them, AND
		// binds tighter than OR, and non-music rows matching only album or artist would be
		// returned.
		String searchSelection = Media.IS_MUSIC+" <> ? AND ("+Media.TITLE+" LIKE ? OR "+Media.ALBUM+" LIKE ? OR "+Media.ARTIST+" LIKE ?)";
		// The arguments follow the placeholder order: the "0" for IS_MUSIC first, then the same
		// pattern for title, album and artist.
		String[] searchSelectionArgs = new String[]{"0","%"+search+"%","%"+search+"%","%"+search+"%"};
		Cursor cursor = contentResolver.query(uri, null, searchSelection,searchSelectionArgs, Media.TITLE_KEY);
		if(cursor != null){
			if(cursor.moveToFirst()){
				int idColumnIndex =cursor.getColumnIndex(Media._ID);
				int albumIdColumnIndex =cursor.getColumnIndex(Audio.Media.ALBUM_ID);
				int artistIdColumnIndex =cursor.getColumnIndex(Audio.Media.ARTIST_ID);
				int titleColumnIndex =cursor.getColumnIndex(Media.TITLE);
				int artistColumnIndex =cursor.getColumnIndex(Media.ARTIST);
				int dataColumnIndex =cursor.getColumnIndex(Media.DATA);
				int durationColumnIndex =cursor.getColumnIndex(Media.DURATION);
				int albumColumnIndex =cursor.getColumnIndex(Media.ALBUM);
				do{
					Song song = new Song(cursor.getInt(idColumnIndex));
					song.setAlbum(cursor.getString(albumColumnIndex));
					song.setAlbumId(cursor.getInt(albumIdColumnIndex));
					song.setArtist(cursor.getString(artistColumnIndex));
					song.setArtistId(cursor.getInt(artistIdColumnIndex));
					song.setData(cursor.getString(dataColumnIndex));
					song.setDuration(cursor.getInt(durationColumnIndex));
					song.setTitle(cursor.getString(titleColumnIndex));
					searchResults.add(song);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		return searchResults;
	}
	
	public static Artist getArtistByName(ContentResolver contentResolver,
			String name) {
		Artist artist = null;
		Uri artistsUri = android.provider.MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
		// Exact equality rather than LIKE, so only a name identical to the argument matches.
		String artistSelection = Artists.ARTIST+"=?";
		String[] artistSelectionArgs= {name};
		Cursor cursor = contentResolver.query(artistsUri, null, artistSelection, artistSelectionArgs, Artists.ARTIST_KEY);
		if(cursor != null)
		if(cursor.moveToFirst()){
			int artistColumnIndex =cursor.getColumnIndex(Artists.ARTIST);
			int idColumnIndex =cursor.getColumnIndex(Artists._ID);
			int numberOfTracksColumnIndex =cursor.getColumnIndex(Artists.NUMBER_OF_TRACKS);
				 artist = new Artist(cursor.getInt(idColumnIndex),
						cursor.getString(artistColumnIndex),
						cursor.getInt(numberOfTracksColumnIndex));
		}
		if(cursor != null)
			cursor.close();
		return artist;
	}
	
	public static Album getAlbumByName(ContentResolver contentResolver,
			String name) {
		Album album = null;
		Uri albumsUri = android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		// Exact title match. Different albums can share a title, and only the first in ALBUM_KEY
		// order is turned into an Album. Null is returned when none match.
		String albumSelection = Albums.ALBUM+"=?";
		String[] albumSelectionArgs= {name};
		Cursor cursor = contentResolver.query(albumsUri, null, albumSelection, albumSelectionArgs, Albums.ALBUM_KEY);
		if(cursor != null)
			if(cursor.moveToFirst()){
				if(cursor != null)
					if(cursor.moveToFirst()){
						int albumColumnIndex =cursor.getColumnIndex(Albums.ALBUM);
						int artistColumnIndex =cursor.getColumnIndex(Albums.ARTIST);
						int idColumnIndex =cursor.getColumnIndex(Albums._ID);
						int albumArtColumnIndex =cursor.getColumnIndex(Albums.ALBUM_ART);
						int songsCountColumnIndex =cursor.getColumnIndex(Albums.NUMBER_OF_SONGS);
						album = new Album(cursor.getInt(idColumnIndex),
								cursor.getString(albumColumnIndex),
								cursor.getString(artistColumnIndex),
								cursor.getInt(songsCountColumnIndex),
								cursor.getString(albumArtColumnIndex));
					}
				
			}
		if(cursor != null)
			cursor.close();
		return album;
	}

	public static Album getAlbumById(ContentResolver contentResolver, int id) {
		Album album = null;
		Uri albumsUri = android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		// Looks up by primary key, so at most one row is expected. The int id is bound as text
		// through String.valueOf.
		String albumsSelection = Albums._ID+"=?";
		String[] albumSelectionArgs= {String.valueOf(id)};
		Cursor cursor = contentResolver.query(albumsUri, null, albumsSelection, albumSelectionArgs, Albums.ALBUM_KEY);
		if(cursor != null)
			if(cursor.moveToFirst()){
				int albumColumnIndex =cursor.getColumnIndex(Albums.ALBUM);
				int artistColumnIndex =cursor.getColumnIndex(Albums.ARTIST);
				int idColumnIndex =cursor.getColumnIndex(Albums._ID);
				int albumArtColumnIndex =cursor.getColumnIndex(Albums.ALBUM_ART);
				int songsCountColumnIndex =cursor.getColumnIndex(Albums.NUMBER_OF_SONGS);
				album = new Album(cursor.getInt(idColumnIndex),
						cursor.getString(albumColumnIndex),
						cursor.getString(artistColumnIndex),
						cursor.getInt(songsCountColumnIndex),
						cursor.getString(albumArtColumnIndex));
				
			}
		if(cursor != null)
			cursor.close();
		return album;
	}

	/**
	 * Appends a member row. The count(*) projection yields one row holding the current member
	 * count, which is the PLAY_ORDER of the new member. For example, 4 members give play order 4.
	 */
	public static void addToPlaylist(ContentResolver contentResolver,
			Playlist pl, Song song) {
		final String[] cols = new String[] {
	            "count(*)"
	    };
	    final Uri uri = Playlists.Members.getContentUri("external", pl.getId());
	    // The projection is the single expression count(*), so the cursor holds one row whose
	    // column 0 is the current member count.
	    final Cursor cur = contentResolver.query(uri, cols, null, null, null);
	    cur.moveToFirst();
	    final int base = cur.getInt(0);
	    cur.close();
	    final ContentValues values = new ContentValues();
	    values.put(Playlists.Members.PLAY_ORDER, base);
	    // AUDIO_ID ties the new member row to the audio file through the song's id. The provider
	    // assigns the member row its own _ID.
	    values.put(Playlists.Members.AUDIO_ID, song.getId());
	    contentResolver.insert(uri, values);
		
		
	}

	public static boolean removeFromPlaylist(ContentResolver contentResolver,
			Playlist pl, Song song) {
		final Uri uri = Playlists.Members.getContentUri("external", pl.getId());
		// Matches the members table's own _ID column, so the Song passed in must carry a member
		// row ID, such as one built from the playlist members query in getSongsByPlaylist.
		final String where = Playlists.Members._ID + "=?";
		final String[] whereVal = { String.valueOf(song.getId()) };
		final int numlines = contentResolver.delete(uri, where, whereVal);
		// Reports success when at least one member row was deleted. It returns false when no row
		// in this playlist had that ID.
		if (numlines > 0)
			return true;
		return false;
		
	}

	public static boolean removePlaylist(ContentResolver contentResolver,
			Playlist pl) {
		 // Appending the id makes the URI address that single playlist row, so no where clause is
		 // needed.
		 final Uri uri = ContentUris.withAppendedId(Playlists.EXTERNAL_CONTENT_URI, pl.getId());
	        final int numlines = contentResolver.delete(uri, null, null);
	        // delete returns the number of rows removed. Zero, meaning no playlist had that id,
	        // maps to false.
	        if (numlines > 0)
	        	return true;
	        return false;
	}

	public static Playlist createPlaylist(ContentResolver contentResolver,
			String name) {
		Playlist playlist=null;
		final ContentValues contentValues = new ContentValues();
	    contentValues.put(Playlists.NAME, name);
	    // DATE_MODIFIED is stored in seconds, so the millisecond clock is divided by 1000. For
	    // example, 12,345 ms becomes 12.
	    contentValues.put(Playlists.DATE_MODIFIED, System.currentTimeMillis() / 1000);
	    // insert returns the URI of the new row, or null if the provider did not create it. The
	    // null case makes this method return null.
	    final Uri newpl = contentResolver.insert(Playlists.EXTERNAL_CONTENT_URI, contentValues);
	    if (newpl == null) {
	    	playlist = null;
	    } else { 
	    	// Reads the new row back through the returned URI to get the id the provider assigned
	    	// and the stored name.
	    	Cursor cursor = contentResolver.query(newpl, null, null, null, null);
	    	if(cursor != null)
	    		if(cursor.moveToFirst()){
	    			int nameColumnIndex =cursor.getColumnIndex(Playlists.NAME);
	    			int idColumnIndex =cursor.getColumnIndex(Playlists._ID);
	    			playlist = new Playlist(cursor.getInt(idColumnIndex));
	    			playlist.setName(cursor.getString(nameColumnIndex));
	    			
	    			// Builds thumbnails and count the same way as getAllPlaylists. For a playlist
	    			// that has no members yet, both stay at the Playlist defaults.
	    			Uri currentPlaylistUri = Playlists.Members.getContentUri("external", cursor.getLong(idColumnIndex));
	    			Cursor playlistCursor = contentResolver.query(currentPlaylistUri, null, null, null, null);
	    			if(playlistCursor != null)
	    				if(playlistCursor.moveToFirst()){
	    					int albumIdColumnIndex = playlistCursor.getColumnIndex(Media.ALBUM_ID);
	    					
	    					HashSet<String> thumbs = new HashSet<String>();
	    					do{
	    						Uri thumb = ContentUris.withAppendedId(
	    								Uri.parse("content://media/external/audio/albumart"), 
	    								playlistCursor.getInt(albumIdColumnIndex));
	    						thumbs.add(thumb.toString());
	    					}while(playlistCursor.moveToNext());
	    					playlist.addThumbs(thumbs);
	    					playlist.setCount(playlistCursor.getCount());
	    				}
	    			playlistCursor.close();
	    		}
	    	if(cursor != null)
	    		cursor.close();
	    }
		return playlist;
	}

	public static boolean renamePlaylist(ContentResolver contentResolver,
			Playlist pl, String name) {
		// The initial capacity of 1 fits the single NAME value being written.
		ContentValues values = new ContentValues(1);
        values.put(Playlists.NAME, name);
        final Uri uri = Playlists.EXTERNAL_CONTENT_URI;
        // Targets the row by _ID on the playlists table, so only the playlist with that id is
        // renamed.
        final String where = Playlists._ID + "=?";
        final String[] whereArgs = { String.valueOf(pl.getId())};
        final int result = contentResolver.update(uri, values, where, whereArgs);
        // update returns the number of rows changed. Any positive count means the rename took
        // effect.
        if (result > 0)
        	return true;
        return false;
		
	}

}
