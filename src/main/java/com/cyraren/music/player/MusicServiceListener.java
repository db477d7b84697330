/*
 * Callbacks MusicService uses to report song starts, position ticks, stops, pauses, repeat and
 * shuffle changes, and the queue in use; onPlaying arrives on a background thread.
 */
package com.cyraren.music.player;

import com.cyraren.music.player.data.Song;

import java.util.List;

public interface MusicServiceListener {
	
	public void onStart(Song song);

	public void onPlaying(int currentPosition);

	public void onStop();
	
	public void onPause();
	
	public void onUnpause();
	
	public void onRepeatChanged(boolean isRepeat);
	
	public void onShuffleChanged(boolean isShuffle);
	
	public void onQueueChanged(List<Song> queue);
	
}
