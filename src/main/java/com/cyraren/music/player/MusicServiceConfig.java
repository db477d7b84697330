/*
 * A plain Serializable bean holding the playback snapshot: position, repeat and shuffle flags, the
 * paused and playing flags, the plain and shuffled song queues, and a last position. It has no
 * logic of its own; each field is set and read only through its own setter and getter.
 */
package com.cyraren.music.player;

import com.cyraren.music.player.data.Song;

import java.io.Serializable;
import java.util.List;

/**
 * The state MusicService saves to service_config and restores when it is created again.
 */
public class MusicServiceConfig implements Serializable {

	private int nowPlaying;
	private boolean repeat;
	private boolean shuffle;
	private boolean paused;
	private boolean playing;
	/**
	 * Both song lists are written with the object, so each Song in them has to be Serializable or
	 * writing the config fails at run time.
	 */
	private List<Song> queue;
	private List<Song> shuffleQueue;
	private int lastPosition;

	public int getNowPlaying() {return nowPlaying;}

	public void setNowPlaying(int nowPlaying) {this.nowPlaying = nowPlaying;}

	public boolean isRepeat() {return repeat;}

	public void setRepeat(boolean repeat) {this.repeat = repeat;}

	public boolean isShuffle() {return shuffle;}

	public void setShuffle(boolean shuffle) {this.shuffle = shuffle;}

	public boolean isPaused() {return paused;}

	public void setPaused(boolean paused) {this.paused = paused;}

	public boolean isPlaying() {return playing;}

	public void setPlaying(boolean playing) {this.playing = playing;}

	public List<Song> getQueue() {return queue;}

	public void setQueue(List<Song> queue) {this.queue = queue;}

	public List<Song> getShuffleQueue() {return shuffleQueue;}

	public void setShuffleQueue(List<Song> shuffleQueue) {this.shuffleQueue = shuffleQueue;}

	public int getLastPosition() {return lastPosition;}

	public void setLastPosition(int lastPosition) {this.lastPosition = lastPosition;}

}
