/*
 * Holds one album's title, artist, track count and media id as a serializable value object, with a
 * cover-art location derived from the id.
 */
package com.cyraren.music.player.data;

import android.content.ContentUris;
import android.net.Uri;

import java.io.Serializable;

public class Album implements Serializable
{
	private String album;
	private String artist;
	private String albumArt;
	private Uri albumArtUri;
	private int songsCount;
	private int id;

	public Album(int id, String album, String artist, int songsCount, String albumArt)
	{
		this.id = id;
		this.album = album;
		this.artist = artist;
		this.albumArt = albumArt;
		this.songsCount = songsCount;
		albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), id);
		this.albumArt = albumArtUri.toString();

	}

	public int getId()
	{
		return id;
	}

	public String getAlbum()
	{
		return album;
	}

	public String getArtist()
	{
		return artist;
	}

	public String getAlbumArt()
	{
		return albumArt;
	}

	public int getSongsCount()
	{
		return songsCount;
	}

}
