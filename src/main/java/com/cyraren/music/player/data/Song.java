/*
 * Holds the metadata of one media-store audio entry. It is built with only an id and filled in
 * through setters. From that data it derives an album-art content URI and an m:ss duration text.
 * equals and hashCode both use only the id, so a Song compares equal in lists and hash sets to any
 * other Song with the same id.
 */
package com.cyraren.music.player.data;

import android.content.ContentUris;
import android.net.Uri;

import java.io.Serializable;

/**
 * One audio file of the media store. Songs from separate queries are equal when their ids are.
 */
public class Song implements Serializable
{
	/**
	 * Set only by the constructor, with no setter, so the value that equals and hashCode use
	 * cannot change after construction.
	 */
	private int id;
	private String title;
	private String artist;
	private String album;
	private int albumId;
	private int artistId;
	private String data;
	/**
	 * Milliseconds, as getDurationString shows by dividing by 1000 before splitting out minutes.
	 */
	private int duration;

	public Song(int id)
	{
		this.id = id;
	}

	public int getId() {return id;}

	public String getTitle() {return title;}

	public void setTitle(String title) {this.title = title;}

	public String getArtist() {return artist;}

	public void setArtist(String artist) {this.artist = artist;}

	public String getAlbum() {return album;}

	public void setAlbum(String album) {this.album = album;}

	public int getAlbumId() {return albumId;}

	public void setAlbumId(int albumId) {this.albumId = albumId;}

	public void setArtistId(int artistId) {this.artistId = artistId;}

	public String getData() {return data;}

	public void setData(String data) {this.data = data;}

	public int getDuration() {return duration;}

	public void setDuration(int duration) {this.duration = duration;}

	public String getAlbumArt()
	{
		// Appends albumId as the last path segment of the album-art content URI, so albumId 7
		// gives the URI ending in "/albumart/7".
		return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId).toString();
	}

	/**
	 * The duration as m:ss, minutes not wrapped into hours, as the player panel shows it.
	 */
	public String getDurationString()
	{
		// Integer division drops leftover milliseconds: 185000 gives 185 s, which is 3 min and 5
		// s, shown as "3:05"; 61999 gives "1:01"; 3725000 gives "62:05", not an hour value.
		int min = (duration / 1000) / 60;
		int sec = (duration / 1000) - (min * 60);
		return min + ":" + (sec < 10 ? "0" + sec : sec);
	}

	@Override
	public boolean equals(Object o)
	{
		// instanceof is false for null, so equals(null) returns false without a cast.
		return o instanceof Song && ((Song) o).id == id;
	}

	@Override
	public int hashCode()
	{
		// Returning the id keeps equal songs in the same hash bucket.
		return id;
	}

}
