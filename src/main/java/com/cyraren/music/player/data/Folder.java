/*
 * Holds a music folder's name, path, song count and a set of thumbnail strings. Since equality and
 * hashing use only the path, a set or map keeps one entry per path, whatever the names or counts.
 */
package com.cyraren.music.player.data;

import java.io.Serializable;
import java.util.HashSet;

/**
 * A directory holding music. Two folders are equal when their paths are.
 */
public class Folder implements Serializable
{
	private String name;
	private String path;
	private int count;
	/**
	 * addThumbs merges into this set, so a thumbnail added twice is kept once. getThumbs returns
	 * the live set.
	 */
	private HashSet<String> thumbs = new HashSet<String>();

	public Folder(String name, String path)
	{
		this.name = name;
		this.path = path;
	}

	public String getName() {return name;}

	public String getPath() {return path;}

	public int getCount() {return count;}

	public void setCount(int count) {this.count = count;}

	public void addThumbs(HashSet<String> thumbs) {this.thumbs.addAll(thumbs);}

	public HashSet<String> getThumbs() {return thumbs;}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Folder && ((Folder) o).path.equals(path);
	}

	@Override
	public int hashCode()
	{
		return path.hashCode();
	}

}
