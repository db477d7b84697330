/*
 * A genre record keyed by the id given at construction. Its name and count are set later, and
 * thumbnail strings are gathered in a set. It doesn't override equals, so two instances with the
 * same id are not equal.
 */
package com.cyraren.music.player.data;

import java.io.Serializable;
import java.util.HashSet;

public class Genre implements Serializable
{
	private int id;
	private String name;
	private int count;
	private HashSet<String> thumbs = new HashSet<String>();

	public Genre(int id)
	{
		this.id = id;
	}

	public int getId() {return id;}

	public String getName() {return name;}

	public void setName(String name) {this.name = name;}

	public int getCount() {return count;}

	public void setCount(int count) {this.count = count;}

	public void addThumbs(HashSet<String> thumbs) {this.thumbs.addAll(thumbs);}

	public HashSet<String> getThumbs() {return thumbs;}

}
