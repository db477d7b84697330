/*
 * Holds one artist's media id, name and track count as a serializable value object, plus two
 * mutable thumbnail URLs that other code fills in later.
 */
package com.cyraren.music.player.data;

import java.io.Serializable;

public class Artist implements Serializable
{
    private String artist;
    private int id;
    private int numberOfTracks;
    /**
     * Both thumbnail URLs stay null until they are set; ArtistThumbGrabber stores either a chosen
     * image URL or the marker not_supported here.
     */
    private String artistThumbURL;
    private String bigArtistThumbURL;

    public Artist(int id , String artist , int numberOfTracks )
    {
        this.id = id;
        this.artist = artist;
        this.numberOfTracks = numberOfTracks;
    }
    public int getId() {return id;}

    public String getArtist() {return artist;}

    public String getArtistThumbURL() {return artistThumbURL;}

    public void setArtistThumbURL(String artistThumbURL) {this.artistThumbURL = artistThumbURL;}

    public String getBigArtistThumbURL() {return bigArtistThumbURL;}

    public void setBigArtistThumbURL(String bigArtistThumbURL) {this.bigArtistThumbURL = bigArtistThumbURL;}

    public int getNumberOfTracks() {return numberOfTracks;}

}
