/*
 * Keeps the music service's foreground notification in step with playback events. Each playback
 * callback calls showNotification, which rebuilds the collapsed and expanded RemoteViews. It wires
 * their buttons to broadcast intents, picks the cover image, shows either play or pause, and hands
 * the notification to startForeground. onStart must run before onPause or onUnpause, because
 * showNotification reads the song that onStart stores.
 */
package com.cyraren.music.player;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.RemoteViews;

import com.cyraren.music.player.data.Song;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

@SuppressLint("NewApi")
public class NotificationHelper implements MusicServiceListener {
	
	/**
	 * Serves as the Context for intents, layouts and the content resolver, and owns the foreground
	 * state.
	 */
	private MusicService mMusicService;
	/**
	 * Set only in onStart and read by every showNotification call.
	 */
	private Song currentSong;
	
	/**
	 * Each call passes this same id to startForeground, so a new call replaces the notification
	 * instead of adding a second one.
	 */
	private static final int NOTIFICATION_ID = 11235813;
	
	public NotificationHelper(MusicService musicService) {
		mMusicService = musicService;
	}
	
	/**
	 * When action is COMMAND_PLAY, the pause button is shown. When it is COMMAND_PAUSE, the play
	 * button is shown. Any other value leaves both buttons as the layouts define them.
	 */
	private void showNotification(String action) {

		// Create pending intents
		Intent intentPrevious = new Intent(MusicService.COMMAND_PREVIOUS);
		Intent intentClose = new Intent(MusicService.COMMAND_CLOSE);
		Intent intentPause = new Intent(MusicService.COMMAND_PAUSE);
		Intent intentNext = new Intent(MusicService.COMMAND_NEXT);
		Intent intentPlay = new Intent(MusicService.COMMAND_PLAY);
		
		// Every PendingIntent uses request code 0, but the five intent actions differ, so they
		// stay five separate PendingIntents.
		PendingIntent pendingIntentPrevious = 
				PendingIntent.getBroadcast(mMusicService, 0, intentPrevious, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pendingIntentClose = 
				PendingIntent.getBroadcast(mMusicService, 0, intentClose, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pendingIntentPause = 
				PendingIntent.getBroadcast(mMusicService, 0, intentPause, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pendingIntentNext = 
				PendingIntent.getBroadcast(mMusicService, 0, intentNext, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pendingIntentPlay = 
				PendingIntent.getBroadcast(mMusicService, 0, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);

		// The same URI is used both to probe the image and to display it.
		Uri albumArtUri = Uri.parse(currentSong.getAlbumArt());
		// Build the collapsed view
		RemoteViews simpleContentView = 
				new RemoteViews(mMusicService.getPackageName(),R.layout.notification_layout);
		simpleContentView.setTextViewText(R.id.notification_song, currentSong.getTitle());
		simpleContentView.setTextViewText(R.id.notification_artist, currentSong.getArtist());
		// The collapsed view gets no previous button; only the expanded view wires one.
		simpleContentView.setOnClickPendingIntent(R.id.notification_play, pendingIntentPlay);
		simpleContentView.setOnClickPendingIntent(R.id.notification_pause, pendingIntentPause);
		simpleContentView.setOnClickPendingIntent(R.id.notification_next, pendingIntentNext);
		simpleContentView.setOnClickPendingIntent(R.id.notification_close, pendingIntentClose);
		
		// Build the expanded view
		RemoteViews expandedView = 
				new RemoteViews(mMusicService.getPackageName(),R.layout.notification_layout_expanded);
		expandedView.setTextViewText(R.id.notification_song, currentSong.getTitle());;
		expandedView.setTextViewText(R.id.notification_artist, currentSong.getArtist());
		expandedView.setTextViewText(R.id.notification_album, currentSong.getAlbum());
		expandedView.setOnClickPendingIntent(R.id.notification_previous, pendingIntentPrevious);
		expandedView.setOnClickPendingIntent(R.id.notification_play, pendingIntentPlay);
		expandedView.setOnClickPendingIntent(R.id.notification_pause, pendingIntentPause);
		expandedView.setOnClickPendingIntent(R.id.notification_next, pendingIntentNext);
		expandedView.setOnClickPendingIntent(R.id.notification_close, pendingIntentClose);
		
		// Get album art; loading it checks that the image exists
		try {
			// The returned bitmap is discarded; the load only tests whether the image can be read.
			// If the load fails, both views fall back to no_cover_small.
			MediaStore.Images.Media.getBitmap(mMusicService.getContentResolver(), albumArtUri);
			expandedView.setImageViewUri(R.id.notification_cover, albumArtUri);
			simpleContentView.setImageViewUri(R.id.notification_cover, albumArtUri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			simpleContentView.setImageViewResource(R.id.notification_cover, R.drawable.no_cover_small);
			expandedView.setImageViewResource(R.id.notification_cover, R.drawable.no_cover_small);
		}  catch (IOException e) {
			e.printStackTrace();
			simpleContentView.setImageViewResource(R.id.notification_cover, R.drawable.no_cover_small);
			expandedView.setImageViewResource(R.id.notification_cover, R.drawable.no_cover_small);
		}
		// Show and hide play and pause buttons
        if (action.equals(MusicService.COMMAND_PLAY)) {
			simpleContentView.setViewVisibility(R.id.notification_play, View.GONE);
			simpleContentView.setViewVisibility(R.id.notification_pause, View.VISIBLE);
			expandedView.setViewVisibility(R.id.notification_play, View.GONE);
			expandedView.setViewVisibility(R.id.notification_pause, View.VISIBLE);
        } else if (action.equals(MusicService.COMMAND_PAUSE)) {
			simpleContentView.setViewVisibility(R.id.notification_play, View.VISIBLE);
			simpleContentView.setViewVisibility(R.id.notification_pause, View.GONE);
			expandedView.setViewVisibility(R.id.notification_play, View.VISIBLE);
			expandedView.setViewVisibility(R.id.notification_pause, View.GONE);
		} 
		// Build
		
        Notification notification = new Notification();
        notification.priority = Notification.PRIORITY_MAX;
        notification.icon = R.drawable.ic_toolbar;
        notification.contentView = simpleContentView;
        // bigContentView exists only from Jelly Bean on, so earlier versions show just the
        // collapsed view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	notification.bigContentView = expandedView;
        }
        // FLAG_NO_CLEAR keeps the notification from being cleared while playback continues.
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR;

        
        // Tapping the notification opens MainActivity on top of its declared parent stack, so Back
        // navigates up instead of leaving the app.
        Intent resultIntent = new Intent(mMusicService, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mMusicService);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        
        notification.contentIntent = resultPendingIntent;
        mMusicService.startForeground(NOTIFICATION_ID, notification);
	}
	
	/**
	 * Playback position is not shown, so progress updates are ignored.
	 */
	@Override
	public void onPlaying(int currentPosition) { }

	@Override
	public void onStart(Song song) {
		this.currentSong = song;
		showNotification(MusicService.COMMAND_PLAY);
	}

	@Override
	public void onStop() {
		// Passing true removes the notification as well as leaving the foreground state.
		mMusicService.stopForeground(true);
	}
	
	@Override
	public void onPause() {
		// Swaps the pause button for play, keeping the song stored by the last onStart.
		showNotification(MusicService.COMMAND_PAUSE);
	}
	
	@Override
	public void onUnpause() {
		showNotification(MusicService.COMMAND_PLAY);
	}
	
	/**
	 * The queue, shuffle and repeat state are not shown in the notification, so these callbacks do
	 * nothing.
	 */
	@Override
	public void onQueueChanged(List<Song> queue) { }
	
	@Override
	public void onShuffleChanged(boolean isShuffle) { }

	@Override
	public void onRepeatChanged(boolean isRepeat) { }

}
