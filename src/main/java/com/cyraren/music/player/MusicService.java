/*
 * Plays songs from a queue through one MediaPlayer, as a bound service that also takes commands as
 * broadcast intents. It keeps two lists of the same songs, queue in the user's order and
 * shuffleQueue in a shuffled order, and nowPlaying indexes whichever one isShuffle selects.
 * playSong prepares a song asynchronously, onPrepared seeks and starts it, and onCompletion or
 * onError moves to the next song. Each change is pushed to the registered MusicServiceListener
 * objects, including the remote control and notification helpers. State is saved to the private
 * file "service_config" by close and onDestroy and read back in onCreate, and the first play
 * afterwards prepares the saved song at its saved position.
 */
package com.cyraren.music.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.cyraren.music.player.data.Song;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

public class MusicService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

	/**
	 * Broadcast actions that onCreate registers for CommandBroadcastReceiver, each mapped to one
	 * public playback method.
	 */
	public static final String COMMAND_PLAY_PAUSE = "COMMAND_PLAY_PAUSE";
	public static final String COMMAND_PLAY = "COMMAND_PLAY";
	public static final String COMMAND_PAUSE = "COMMAND_PAUSE";
	public static final String COMMAND_CLOSE = "COMMAND_CLOSE";
	public static final String COMMAND_NEXT = "COMMAND_NEXT";
	public static final String COMMAND_PREVIOUS = "COMMAND_PREVIOUS";

	/**
	 * Null until a song is first prepared; onError at the end of the queue and close release it
	 * and set it back to null, and play then builds a new one.
	 */
	private MediaPlayer mMediaPlayer;

	/**
	 * All three receivers are registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mBroadcastReceiver = new CommandBroadcastReceiver();
	private BroadcastReceiver mNoisyAudioStreamReceiver = new NoisyAudioStreamReceiver();
	private BroadcastReceiver mBluetoothNotificationReceiver = new BluetoothNotificationReceiver();

	private AudioManager mAudioManager;

	private RemoteControlClientHelper mRemoteControlClientHelper;
	private NotificationHelper mNotificationHelper;

	/**
	 * Pauses with isFromUser false, so a later audio focus gain resumes playback on its own.
	 */
	private class NoisyAudioStreamReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					pause(false);
				}
			}
		}
	}

	/**
	 * Routes audio to Bluetooth SCO while it is connected and back when it disconnects; a missing
	 * state extra reads as -1 and does nothing.
	 */
	private class BluetoothNotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
			switch (state) {
				case AudioManager.SCO_AUDIO_STATE_CONNECTED:
					mAudioManager.startBluetoothSco();
					mAudioManager.setBluetoothScoOn(true);
					break;

				case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
					mAudioManager.setBluetoothScoOn(false);
					mAudioManager.stopBluetoothSco();
					break;

				default:
					break;
			}
		}

	}

	/**
	 * Called on the thread of each event, except onPlaying, which comes from a CallPlaying thread;
	 * that is why CallPlaying catches ConcurrentModificationException.
	 */
	private List<MusicServiceListener> listeners;

	/**
	 * True from playSong until clearQueue, meaning a song is loaded; whether audio is actually
	 * sounding comes from isMediaPlayerPlaying.
	 */
	private boolean isPlaying;
	private boolean isPaused;
	/**
	 * True for user pauses and for restored state; while it is set, an audio focus gain does not
	 * resume playback.
	 */
	private boolean isPausedByUser;
	private boolean isRepeat;
	private boolean isShuffle;

	public class MusicBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	private final IBinder musicBind = new MusicBinder();

	/**
	 * Both lists hold the same songs; every method that adds or removes a song changes both.
	 */
	private List<Song> queue;
	private List<Song> shuffleQueue;
	private int nowPlaying;
	/**
	 * Position in milliseconds that onPrepared seeks to; pause records it, and playSong resets it
	 * to 0 except on the first play after a restore.
	 */
	private int lastPosition;
	/**
	 * Set only when saved state was restored; it makes play call playSong so the saved song is
	 * prepared at lastPosition, and any playSong clears it.
	 */
	private boolean isNewInstance;

	public MusicService() {
		listeners = new ArrayList<MusicServiceListener>();
		queue = new ArrayList<Song>();
		shuffleQueue = new ArrayList<Song>();
		lastPosition = 0;
		isNewInstance = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return musicBind;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means onRebind is not called when clients bind again.
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Later focus changes arrive in onAudioFocusChange.
		mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		mRemoteControlClientHelper = new RemoteControlClientHelper(this, mAudioManager);
		mNotificationHelper = new NotificationHelper(this);

		// Added before the saved state is read, so isPlaying is still false and they get no
		// onStart replay here.
		addMusicServiceListener(mRemoteControlClientHelper);
		addMusicServiceListener(mNotificationHelper);

		// Restores the state saved by saveState. Any failure leaves the constructor defaults,
		// which means an empty queue at position 0. The streams are closed on every path.
		try (FileInputStream fis = openFileInput("service_config");
				ObjectInputStream oin = new ObjectInputStream(fis)) {
			MusicServiceConfig msc = (MusicServiceConfig) oin.readObject();
			nowPlaying = msc.getNowPlaying();
			isRepeat = msc.isRepeat();
			isShuffle = msc.isShuffle();
			isPaused = msc.isPaused();
			isPlaying = msc.isPlaying();
			queue = msc.getQueue();
			shuffleQueue = msc.getShuffleQueue();
			// Restored playback waits for an explicit play; a focus gain will not start it.
			isPausedByUser = true;
			lastPosition = msc.getLastPosition();
			isNewInstance = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(COMMAND_CLOSE);
		intentFilter.addAction(COMMAND_PLAY_PAUSE);
		intentFilter.addAction(COMMAND_PLAY);
		intentFilter.addAction(COMMAND_NEXT);
		intentFilter.addAction(COMMAND_PREVIOUS);
		intentFilter.addAction(COMMAND_PAUSE);
		registerReceiver(mBroadcastReceiver, intentFilter);

		IntentFilter noisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		registerReceiver(mNoisyAudioStreamReceiver, noisyIntentFilter);

		IntentFilter bluetoothIntentFilter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
		registerReceiver(mBluetoothNotificationReceiver, bluetoothIntentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Receivers go first so that no command arrives while the player is being stopped;
		// saveState reads only fields, so it can run after the player is released.
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(mNoisyAudioStreamReceiver);
		unregisterReceiver(mBluetoothNotificationReceiver);
		mAudioManager.abandonAudioFocus(this);
		mRemoteControlClientHelper.unregisterRemoteClient();
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
		saveState();
	}

	/**
	 * Milliseconds between position reports, so about ten per second.
	 */
	private static final int REPORT_INTERVAL = 100;

	// Reports the current playback position to the listeners while the player runs.
	private class CallPlaying extends Thread {
		@Override
		public void run() {
			// Runs until the player stops or is set to null, reporting every REPORT_INTERVAL ms. A
			// listener added or removed mid-loop only skips that round of reports.
			while (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				try {
					for (MusicServiceListener listener : listeners) {
						listener.onPlaying(mMediaPlayer.getCurrentPosition());
					}
					Thread.sleep(REPORT_INTERVAL);
				} catch (ConcurrentModificationException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private void initializeMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
		// A partial wake lock keeps the CPU running while audio plays with the screen off.
		mMediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
	}

	/**
	 * Always saves paused as true, so a restored service starts paused. The lists are written with
	 * Java serialization, so a Song that is not Serializable fails as an IOException and nothing
	 * is saved.
	 */
	private void saveState() {
		MusicServiceConfig msc = new MusicServiceConfig();
		msc.setNowPlaying(nowPlaying);
		msc.setPaused(true);
		msc.setPlaying(isPlaying);
		msc.setQueue(queue);
		msc.setRepeat(isRepeat);
		msc.setShuffle(isShuffle);
		msc.setShuffleQueue(shuffleQueue);
		msc.setLastPosition(lastPosition);

		FileOutputStream fos;
		try {
			// MODE_PRIVATE replaces any earlier file, so only the latest state is kept.
			fos = getApplicationContext().openFileOutput("service_config", Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(msc);
			oos.flush();
			oos.close();
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Repeat replays the same song. A one-song queue pauses, as if by the user, so that play
		// starts it again. Any other queue advances, and playSong wraps past the end to 0.
		if (isRepeat) {
			mp.start();
			new CallPlaying().start();
		} else {
			if (queue.size() == 1) {
				isPaused = true;
				isPausedByUser = true;
				for (MusicServiceListener listener : listeners) {
					listener.onPause();
				}
			} else {
				// With three songs at index 2, nowPlaying becomes 3 and playSong resets it to 0.
				playSong(++nowPlaying);
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so onCompletion is not called as well. The
		// song that failed is skipped. After the last song the player is released and left
		// paused, so songs that all fail are tried once, not forever, and play() prepares the
		// song again.
		if (nowPlaying < queue.size() - 1) {
			playSong(nowPlaying + 1);
		} else {
			mp.release();
			mMediaPlayer = null;
			isPaused = true;
			for (MusicServiceListener listener : listeners) {
				listener.onPause();
			}
		}
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// 0 for a newly chosen song, or the saved position when a paused or restored song is
		// prepared again.
		mediaPlayer.seekTo(lastPosition);
		mediaPlayer.start();
		new CallPlaying().start();
	}

	/**
	 * A new listener is told the current state at once: onStart if a song is loaded and onPause if
	 * it is paused.
	 */
	public void addMusicServiceListener(MusicServiceListener listener) {
		listeners.add(listener);

		if (isPlaying) {
			if (isShuffle) {
				listener.onStart(shuffleQueue.get(nowPlaying));
			} else {
				listener.onStart(queue.get(nowPlaying));
			}
		}
		if (isPaused) {
			listener.onPause();
		}

	}

	public void removeMusicServiceListener(MusicServiceListener listener) {
		listeners.remove(listener);
	}

	/**
	 * index must be valid in songs. Both lists end with the chosen song at index 0, so nowPlaying
	 * 0 names the same song whether or not shuffle is on.
	 */
	public void play(List<Song> songs, int index) {
		nowPlaying = 0;
		isNewInstance = false;

		queue.clear();
		queue.addAll(songs);

		// Move the selected song to the front of the queue
		for (int i = index; i < queue.size(); i++) {
			Song tempSong = queue.get(i);
			queue.set(i, queue.get(i - index));
			queue.set(i - index, tempSong);
		}

		Song song = songs.get(index);

		shuffleQueue.clear();
		shuffleQueue.addAll(songs);
		Collections.shuffle(shuffleQueue);

		// indexOf finds the first equal song, which is swapped with whatever the shuffle put at
		// index 0.
		index = shuffleQueue.indexOf(song);
		shuffleQueue.set(index, shuffleQueue.get(0));
		shuffleQueue.set(0, song);

		playSong(0);
	}

	/**
	 * Out of range indexes wrap: one past the end becomes 0, and -1 with four songs becomes 3.
	 * Listeners get onStart before preparing ends; sound starts in onPrepared.
	 */
	public void playSong(int index) {

		// An empty queue has no song to play, so it stops as clearQueue does.
		if (queue.isEmpty()) {
			clearQueue();
			return;
		}
		if (!isNewInstance) {
			lastPosition = 0;
		}
		isNewInstance = false;
		isPlaying = true;
		isPaused = false;

		if (mMediaPlayer == null) {
			initializeMediaPlayer();
		} else {
			// reset returns the player to the idle state, where setDataSource may be called again.
			mMediaPlayer.reset();
		}

		if (index >= queue.size()) {
			nowPlaying = 0;
		} else if (index < 0) {
			nowPlaying = queue.size() - 1;
		} else {
			nowPlaying = index;
		}

		try {
			if (isShuffle) {
				mMediaPlayer.setDataSource(shuffleQueue.get(nowPlaying).getData());
				for (MusicServiceListener l : listeners) {
					l.onStart(shuffleQueue.get(nowPlaying));
				}
			} else {
				mMediaPlayer.setDataSource(queue.get(nowPlaying).getData());
				for (MusicServiceListener l : listeners) {
					l.onStart(queue.get(nowPlaying));
				}
			}
			mMediaPlayer.prepareAsync();
		} catch (IOException e) {
			// A song whose file can't be opened fails as one that can't be decoded does.
			Log.e("MusicService", e.getMessage());
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}

	}

	/**
	 * Moves the song so it plays right after the current one, removing it first so it is never
	 * held twice. If it is the current song nothing moves, but listeners still get onQueueChanged.
	 */
	public void playNext(Song song) {
		if (queue.isEmpty()) {
			queue.add(song);
			shuffleQueue.add(song);
			playSong(0);
		} else {
			Song nowPlayingSong;
			if (isShuffle) {
				nowPlayingSong = shuffleQueue.get(nowPlaying);
			} else {
				nowPlayingSong = queue.get(nowPlaying);
			}
			if (!song.equals(nowPlayingSong)) {
				queue.remove(song);
				shuffleQueue.remove(song);
				if (isShuffle) {
					// Removing a song placed before the current one shifts the current song down,
					// so its index is looked up again.
					nowPlaying = shuffleQueue.indexOf(nowPlayingSong);
					shuffleQueue.add(nowPlaying + 1, song);
					// In shuffle mode the song also goes right after the current song in queue, so
					// it keeps that place when shuffle is turned off.
					queue.add(queue.indexOf(shuffleQueue.get(nowPlaying)) + 1, song);
				} else {
					nowPlaying = queue.indexOf(nowPlayingSong);
					queue.add(nowPlaying + 1, song);
					shuffleQueue.add(song);
				}
			}
			for (MusicServiceListener listener : listeners) {
				if (isShuffle) {
					listener.onQueueChanged(shuffleQueue);
				} else {
					listener.onQueueChanged(queue);
				}
			}
		}
	}

	/**
	 * For songs [x,y] with the current song at index 2, x goes to index 3 and y to 4. An empty
	 * queue takes the whole list, shuffled if shuffle is on, and starts at index 0.
	 */
	public void playNext(List<Song> songs) {
		if (!queue.isEmpty()) {
			Song nowPlayingSong;
			if (isShuffle) {
				nowPlayingSong = shuffleQueue.get(nowPlaying);
			} else {
				nowPlayingSong = queue.get(nowPlaying);
			}
			// Counts the songs put in so far, so a skipped song leaves no gap.
			int added = 0;
			for (int i = 0; i < songs.size(); i++) {
				Song song = songs.get(i);
				if (!song.equals(nowPlayingSong)) {
					queue.remove(song);
					shuffleQueue.remove(song);
					if (isShuffle) {
						nowPlaying = shuffleQueue.indexOf(nowPlayingSong);
						// Adding the count keeps the given songs in their order after the current
						// song; songs equal to the current one are skipped.
						shuffleQueue.add(nowPlaying + added + 1, song);
						queue.add(queue.indexOf(shuffleQueue.get(nowPlaying)) + added + 1, song);
					} else {
						nowPlaying = queue.indexOf(nowPlayingSong);
						queue.add(nowPlaying + added + 1, song);
						shuffleQueue.add(song);
					}
					added++;
				}
			}
			for (MusicServiceListener listener : listeners) {
				if (isShuffle) {
					listener.onQueueChanged(shuffleQueue);
				} else {
					listener.onQueueChanged(queue);
				}
			}
		} else {
			queue.addAll(songs);
			shuffleQueue.addAll(songs);
			if (isShuffle) {
				Collections.shuffle(shuffleQueue);
			}
			playSong(0);
		}
	}

	/**
	 * Replaces the queue and turns shuffle on; listeners get onStart from playSong before the new
	 * queue and the shuffle state.
	 */
	public void shuffle(List<Song> songs) {
		isNewInstance = false;
		queue.clear();
		shuffleQueue.clear();
		queue.addAll(songs);
		shuffleQueue.addAll(songs);
		Collections.shuffle(shuffleQueue);
		isShuffle = true;
		playSong(0);
		for (MusicServiceListener listener : listeners) {
			listener.onQueueChanged(shuffleQueue);
			listener.onShuffleChanged(isShuffle);
		}
	}

	/**
	 * Appends to queue and puts the song at a random index from 0 to size - 1 in shuffleQueue.
	 */
	public void addToQueue(Song song) {
		queue.add(song);
		int index = (int) (Math.random() * shuffleQueue.size());
		shuffleQueue.add(index, song);
		// Keeps nowPlaying on the same song: with the current song at 2, an insert at 1 moves it
		// to 3.
		if (isShuffle && index <= nowPlaying) {
			nowPlaying++;
		}
		// The first song added to an empty queue starts playing.
		if (queue.size() == 1) {
			playSong(0);
		}

		for (MusicServiceListener listener : listeners) {
			if (isShuffle) {
				listener.onQueueChanged(shuffleQueue);
			} else {
				listener.onQueueChanged(queue);
			}
		}
	}

	/**
	 * Adds one song at a time, so listeners get onQueueChanged once per song.
	 */
	public void addToQueue(List<Song> songs) {
		for (Song song : songs) {
			addToQueue(song);
		}
	}

	/**
	 * The position is taken from the list in use. A song not in the queue changes nothing and
	 * sends no notice.
	 */
	public void removeFromQueue(Song song) {
		if (queue.contains(song)) {
			int index;
			if (isShuffle) {
				index = shuffleQueue.indexOf(song);
			} else {
				index = queue.indexOf(song);
			}
			if (index < nowPlaying) {
				queue.remove(song);
				shuffleQueue.remove(song);
				// Keeps nowPlaying on the same song after the list shrinks below it.
				nowPlaying--;
			} else if (index == nowPlaying) {
				queue.remove(song);
				shuffleQueue.remove(song);
				// The song that moved into the removed slot plays; if the last song was removed,
				// playSong wraps to 0, and if none remain it clears the queue.
				playSong(nowPlaying);
			} else {
				queue.remove(song);
				shuffleQueue.remove(song);
			}

			for (MusicServiceListener listener : listeners) {
				if (isShuffle) {
					listener.onQueueChanged(shuffleQueue);
				} else {
					listener.onQueueChanged(queue);
				}
			}
		}
	}

	/**
	 * Listeners get onStop and then an empty queue.
	 */
	public void clearQueue() {
		queue.clear();
		shuffleQueue.clear();
		nowPlaying = 0;
		isPlaying = false;
		isPaused = false;
		// Only a playing player is stopped; a paused one keeps its state.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		for (MusicServiceListener listener : listeners) {
			listener.onStop();
			listener.onQueueChanged(queue);
		}
	}

	/**
	 * Returns the list itself, not a copy, so changes made by a caller change the service's queue.
	 */
	public List<Song> getQueue() {
		return isShuffle ? shuffleQueue : queue;
	}

	public int getNowPlaying() {
		return nowPlaying;
	}

	public Song getNowPlayingSong() {
		if (queue.isEmpty()) {
			return null;
		}
		return isShuffle ? shuffleQueue.get(nowPlaying) : queue.get(nowPlaying);
	}

	public void seekTo(int position) {
		// Seeking while paused resumes playback first.
		if (isPaused) {
			play();
		}
		mMediaPlayer.seekTo(position);
	}

	public void next() {
		isNewInstance = false;
		playSong(nowPlaying + 1);
	}

	/**
	 * More than 2000 ms into a playing song restarts it; otherwise the previous song plays, and
	 * from index 0 playSong wraps to the last song.
	 */
	public void previous() {
		isNewInstance = false;
		if (mMediaPlayer != null && mMediaPlayer.isPlaying() && mMediaPlayer.getCurrentPosition() > 2000) {
			mMediaPlayer.seekTo(0);
		} else {
			playSong(--nowPlaying);
		}
	}

	public void play() {
		if (!queue.isEmpty()) {
			// After a restore, the saved song is prepared and starts at lastPosition.
			if (isNewInstance) {
				playSong(nowPlaying);
			} else if (isPaused) {
				isPaused = false;
				if (mMediaPlayer != null) {
					mMediaPlayer.start();
					new CallPlaying().start();
				} else {
					// The player was released by onError, so a new one is prepared and onPrepared
					// seeks to lastPosition.
					initializeMediaPlayer();
					try {
						if (isShuffle) {
							mMediaPlayer.setDataSource(shuffleQueue.get(nowPlaying).getData());
						} else {
							mMediaPlayer.setDataSource(queue.get(nowPlaying).getData());
						}
						mMediaPlayer.prepareAsync();
					} catch (IOException e) {
						// Fails as in playSong; the listeners hear of the song that plays instead,
						// or of the pause.
						Log.e("MusicService", e.getMessage());
						onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
						return;
					}
				}
				for (MusicServiceListener l : listeners) {
					l.onUnpause();
				}
			} else {
				// Not paused means stopped or never started, so the current song starts again from
				// 0.
				playSong(nowPlaying);
				for (MusicServiceListener l : listeners) {
					l.onUnpause();
				}
			}
		}
	}

	public void pause(boolean isFromUser) {
		// A player that was stopped or is still preparing can't be paused.
		if (!isPaused && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			isPausedByUser = isFromUser;
			// Saved so that a player prepared again later resumes at this point.
			lastPosition = mMediaPlayer.getCurrentPosition();
			mMediaPlayer.pause();
			isPaused = true;
			for (MusicServiceListener l : listeners) {
				l.onPause();
			}
		}
	}

	/**
	 * Pauses as the user, saves state, leaves the foreground and removes its notification, then
	 * frees the player; a later play finds it paused and prepares the song again at lastPosition.
	 */
	public void close() {
		pause(true);
		saveState();
		stopForeground(true);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public boolean isMediaPlayerPlaying() {
		// Reports the player itself, unlike isPlaying, which only says that a song is loaded.
		return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
	}

	public boolean isPaused() {
		return isPaused;
	}

	public void setRepeat(boolean value) {
		// onCompletion reads this at the end of each song.
		isRepeat = value;
		for (MusicServiceListener listener : listeners) {
			listener.onRepeatChanged(isRepeat);
		}
	}

	public boolean isRepeat() {
		return isRepeat;
	}

	public void setShuffle(boolean value) {
		// Converts nowPlaying from the list in use before the call. Turning shuffle on reshuffles
		// and puts the current song at index 0. An empty queue has no current song to convert.
		if (queue.isEmpty()) {
			nowPlaying = 0;
		} else if (isShuffle) {
			Song song = shuffleQueue.get(nowPlaying);
			// For example, the song at shuffle index 3 may sit at queue index 1, which becomes
			// nowPlaying.
			nowPlaying = queue.indexOf(song);
		} else {
			Song song = queue.get(nowPlaying);
			Collections.shuffle(shuffleQueue);
			int index = shuffleQueue.indexOf(song);
			shuffleQueue.set(index, shuffleQueue.get(0));
			shuffleQueue.set(0, song);
			nowPlaying = 0;
		}
		// Set only after the conversion, since the branches above test the value it had before the
		// call.
		isShuffle = value;
		for (MusicServiceListener listener : listeners) {
			listener.onShuffleChanged(isShuffle);
			if (isShuffle) {
				listener.onQueueChanged(shuffleQueue);
			} else {
				listener.onQueueChanged(queue);
			}
		}
	}

	public boolean isShuffle() {
		return isShuffle;
	}

	@Override
	public void onAudioFocusChange(int focusState) {

		switch (focusState) {
			case AudioManager.AUDIOFOCUS_GAIN:
				if (mMediaPlayer != null) {
					mMediaPlayer.setVolume(1, 1);
				}
				// Only pauses caused by focus loss or noisy audio are resumed automatically. A
				// ducked song plays on at full volume.
				if (isPaused && !isPausedByUser) {
					play();
				}
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				if (mMediaPlayer != null) {
					// Ducking plays at one tenth of full volume until focus returns.
					mMediaPlayer.setVolume(0.1f, 0.1f);
				}
				break;

			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if (!isPaused && mMediaPlayer != null) {
					// Passes false so that the next focus gain resumes playback.
					pause(false);
				}
				break;

			default:
				break;
		}
	}

	public int getLastPosition() {
		return lastPosition;
	}

	/**
	 * Maps each registered action to the matching method; COMMAND_PLAY_PAUSE picks play or pause
	 * from isPaused.
	 */
	public class CommandBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(MusicService.COMMAND_PREVIOUS)) {
				previous();
			} else if (intent.getAction().equals(MusicService.COMMAND_PLAY_PAUSE)) {
				if (isPaused) {
					play();
				} else {
					pause(true);
				}
			} else if (intent.getAction().equals(MusicService.COMMAND_PLAY)) {
				play();
			} else if (intent.getAction().equals(MusicService.COMMAND_PAUSE)) {
				pause(true);
			} else if (intent.getAction().equals(MusicService.COMMAND_NEXT)) {
				next();
			} else if (intent.getAction().equals(MusicService.COMMAND_CLOSE)) {
				close();
			}
		}
	}

}
