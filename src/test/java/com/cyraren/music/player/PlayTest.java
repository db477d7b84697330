/*
 * Plays a three-song library through the app's screens. It checks the sliding player panel, the
 * drawer header, the queue view, the notification, media buttons, audio focus, noisy-output and
 * Bluetooth SCO broadcasts, and the state a new service restores. The w360dp-h800dp qualifier
 * gives every test the same portrait phone layout. Each test acts through the harness and then
 * reads both the views and the MusicService the activity holds, so every step is checked on screen
 * and in the queue. Playback time moves forward as the main looper is idled, so idle(n) stands for
 * about n seconds of playing.
 */
package com.cyraren.music.player;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyraren.music.player.data.Song;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PlayTest extends AppHarness {

	private MusicService service;

	private void startLibrary() throws Exception {
		start(song("Morning", "Ann", "First", "Folk", 185000, "/music/ann/morning.mp3"),
				song("Evening", "Ann", "First", "Folk", 61000, "/music/ann/evening.mp3"),
				song("Noon", "Bob", "Second", "Jazz", 125000, "/music/bob/noon.mp3"));
		// Read after start, once the activity has settled with the service connected.
		service = activity.getMusicService();
	}

	/**
	 * Plays the songs tab (Evening, Morning, Noon) from the given song.
	 */
	private void playSongsTab(int song) {
		tab(2);
		// Adding 1 skips the shuffle row at position 0. In title order Evening is 0, Morning is 1
		// and Noon is 2.
		clickRow(list(), song + 1);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private SlidingUpPanelLayout.PanelState panel() {
		return ((SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout)).getPanelState();
	}

	private void idle(int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
		// Settling after idling runs the UI updates the service posted during that time.
		host.settle();
	}

	private List<String> queue() {
		List<String> titles = new ArrayList<String>();
		for (Song song : service.getQueue()) {
			titles.add(song.getTitle());
		}
		return titles;
	}

	private int background(int id) {
		// Identifies the background by the resource it was created from; the play button swaps
		// between the play and pause drawables.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private void playerMenu(int item) {
		View button = activity.findViewById(R.id.player_action_menu_header);
		PopupMenu popup = new PopupMenu(activity, button);
		popup.inflate(R.menu.player_actions);
		((PopupMenu.OnMenuItemClickListener) shadowOf(button).getOnClickListener()).onMenuItemClick(popup.getMenu().findItem(item));
		host.settle();
	}

	@Test
	public void tappingASongPlaysItsListInThePanel() throws Exception {
		startLibrary();
		playSongsTab(1);
		assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel());
		assertEquals("Morning", text(R.id.player_song_title));
		assertEquals("Ann", text(R.id.player_song_artist));
		assertEquals("3:05", text(R.id.player_song_duration));
		assertEquals("Morning", text(R.id.drawer_header_title));
		assertEquals("Ann", text(R.id.drawer_header_artist));
		// Playing from Morning puts it first, followed by the remaining songs in list order,
		// wrapping around: Noon, then Evening.
		assertEquals(Arrays.asList("Morning", "Noon", "Evening"), queue());
		idle(5);
		// The service reports the position from its own thread, every 100 ms.
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar1);
		// Waits up to 200 × 25 ms, five seconds of real time, for the seek bar to pass 5000 ms and
		// the position text to read between 0:05 and 0:19.
		for (int i = 0; i < 200 && (seekBar.getProgress() < 5000 || !text(R.id.player_current_position).matches("0:(0[5-9]|1[0-9])")); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(seekBar.getProgress() >= 5000);
		assertTrue(text(R.id.player_current_position).matches("0:(0[5-9]|1[0-9])"));
	}

	@Test
	public void panelControlsDriveTheService() throws Exception {
		startLibrary();
		playSongsTab(0);
		// The header's play button pauses a playing song. Both the header button and the full play
		// button then show the paused state.
		click(activity.findViewById(R.id.player_action_play_header));
		assertTrue(service.isPaused());
		assertEquals(R.drawable.player_play_button, background(R.id.player_action_play));
		assertFalse(activity.findViewById(R.id.player_action_play_header).isSelected());
		click(activity.findViewById(R.id.player_action_play));
		assertFalse(service.isPaused());
		assertEquals(R.drawable.player_pause_button, background(R.id.player_action_play));

		// next from Evening moves to Morning.
		click(activity.findViewById(R.id.player_action_next));
		assertEquals("Morning", text(R.id.player_song_title));
		idle(3);
		// Three seconds into Morning, the first previous restarts Morning (position under 2000
		// ms). Only the second previous goes back to Evening.
		click(activity.findViewById(R.id.player_action_previous));
		assertEquals("Morning", text(R.id.player_song_title));
		assertTrue(service.getLastPosition() < 2000);
		click(activity.findViewById(R.id.player_action_previous));
		assertEquals("Evening", text(R.id.player_song_title));

		click(activity.findViewById(R.id.player_action_repeat));
		assertTrue(service.isRepeat());
		assertTrue(activity.findViewById(R.id.player_action_repeat).isSelected());
		click(activity.findViewById(R.id.player_action_shuffle));
		assertTrue(service.isShuffle());
		assertTrue(activity.findViewById(R.id.player_action_shuffle).isSelected());
		// Turning shuffle on keeps the song that is playing.
		assertEquals("Evening", service.getNowPlayingSong().getTitle());

		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar1);
		// Calls the seek listener directly as a user drag to 30000 ms, with no touch events
		// involved.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		host.settle();
		// Pausing records the player's position.
		click(activity.findViewById(R.id.player_action_play));
		assertTrue(service.getLastPosition() >= 30000);
	}

	@Test
	public void menusAndButtonsFeedTheQueue() throws Exception {
		startLibrary();
		tab(2);
		RecyclerView songs = list();
		// Adding a song to the queue while nothing plays starts it: row 3 is Noon.
		menu(songs, 3, R.menu.song_item_actions, R.id.song_add_to_queue);
		assertEquals("Noon", text(R.id.player_song_title));
		menu(songs, 1, R.menu.song_item_actions, R.id.song_add_to_queue);
		// Evening was appended. Playing Morning next puts it behind Noon, giving Noon, Morning,
		// Evening.
		menu(songs, 2, R.menu.song_item_actions, R.id.song_play_next);
		assertEquals(Arrays.asList("Noon", "Morning", "Evening"), queue());

		tab(1);
		// Album row 1 holds only Noon, which is already queued, so play next leaves the queue
		// unchanged.
		menu(list(), 1, R.menu.album_item_actions, R.id.album_play_next);
		assertEquals(Arrays.asList("Noon", "Morning", "Evening"), queue());
		// Shuffling album row 0 turns shuffle on and replaces the queue with that album's two
		// songs.
		menu(list(), 0, R.menu.album_item_actions, R.id.album_shuffle);
		assertTrue(service.isShuffle());
		assertEquals(2, queue().size());

		tab(0);
		menu(list(), 1, R.menu.artist_item_actions, R.id.artist_add_to_queue);
		assertEquals(3, queue().size());
		tab(3);
		// Genre row 1 (Jazz) holds only Noon, so shuffling it leaves one song. Playing the Folk
		// genre next then brings the count to 3.
		menu(list(), 1, R.menu.genre_item_actions, R.id.genre_shuffle);
		assertEquals(Arrays.asList("Noon"), queue());
		menu(list(), 0, R.menu.genre_item_actions, R.id.genre_play_next);
		assertEquals(3, queue().size());

		activity.getDrawer().setSelection(2, true);
		host.settle();
		menu(list(), 0, R.menu.folder_item_actions, R.id.folder_add_to_queue);
		// The count grows from 3 to 5, so adding a folder appends its two songs even though they
		// are already queued.
		assertEquals(5, queue().size());

		activity.getDrawer().setSelection(1, true);
		host.settle();
		tab(2);
		// The shuffle row replaces the queue with all three songs and keeps shuffle on.
		clickRow(list(), 0);
		assertEquals(3, queue().size());
		assertTrue(service.isShuffle());

		service.setShuffle(false);
		tab(1);
		clickRow(list(), 0);
		// The album's play button plays its songs in album order, Evening and then Morning.
		click(activity.findViewById(R.id.album_play_button));
		assertEquals(Arrays.asList("Evening", "Morning"), queue());
		menu(list(), 1, R.menu.album_song_item_actions, R.id.album_song_add_to_queue);
		menu(list(), 1, R.menu.album_song_item_actions, R.id.album_song_play_next);
		// Adding Morning appends a second copy. Playing Morning next then changes nothing, which
		// leaves three entries.
		assertEquals(Arrays.asList("Evening", "Morning", "Morning"), queue());
	}

	@Test
	public void queueViewShowsPlaysAndEditsTheQueue() throws Exception {
		startLibrary();
		playSongsTab(0);
		click(activity.findViewById(R.id.player_action_show_queue_header));
		RecyclerView queue = (RecyclerView) activity.findViewById(R.id.queue_recyclerview);
		assertEquals(View.VISIBLE, queue.getVisibility());
		assertEquals(Arrays.asList("Evening | Ann", "Morning | Ann", "Noon | Bob"), rows(queue));
		// The now-playing row is marked with the pressed color.
		int marked = activity.getResources().getColor(R.color.list_item_pressed);
		assertEquals(marked, ((ColorDrawable) queue.findViewHolderForAdapterPosition(0).itemView.getBackground()).getColor());

		// Tapping queue row 2 plays Noon and moves the mark to that row.
		clickRow(queue, 2);
		assertEquals("Noon", text(R.id.player_song_title));
		assertEquals(marked, ((ColorDrawable) queue.findViewHolderForAdapterPosition(2).itemView.getBackground()).getColor());
		// With Noon playing, playing Evening next moves it behind Noon, giving Morning, Noon,
		// Evening.
		menu(queue, 0, R.menu.queue_item_actions, R.id.queue_play_next);
		assertEquals(Arrays.asList("Morning", "Noon", "Evening"), queue());
		menu(queue, 0, R.menu.queue_item_actions, R.id.queue_remove_from_queue);
		assertEquals(Arrays.asList("Noon", "Evening"), queue());
		// After Morning's removal the queue is Noon, Evening. Row 1 (Evening) leads to album
		// First, and row 0 (Noon) leads to its artist.
		menu(queue, 1, R.menu.queue_item_actions, R.id.queue_go_to_album);
		assertEquals("First", title());
		menu(queue, 0, R.menu.queue_item_actions, R.id.queue_go_to_artist);
		assertEquals("Bob", title());

		// The player menu acts on the song that is playing, Noon, whose album is Second.
		playerMenu(R.id.player_go_to_album);
		assertEquals("Second", title());
		playerMenu(R.id.player_go_to_artist);
		assertEquals("Bob", title());
		// Clearing the queue hides the panel. The drawer header falls back to the app name and the
		// queue is empty.
		playerMenu(R.id.player_clear_queue);
		assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, panel());
		assertEquals("Music Player", text(R.id.drawer_header_artist));
		assertEquals(0, queue().size());
	}

	@Test
	public void queueGoesToTheAlbumOfItsSongAmongAlbumsOfOneName() throws Exception {
		// Two albums share the name First but have different artists, so going to an album by name
		// alone would be ambiguous.
		start(song("Morning", "Ann", "First", "Folk", 185000, "/music/ann/morning.mp3"),
				song("Noon", "Bob", "First", "Jazz", 125000, "/music/bob/noon.mp3"));
		playSongsTab(1);
		click(activity.findViewById(R.id.player_action_show_queue_header));
		menu((RecyclerView) activity.findViewById(R.id.queue_recyclerview), 0, R.menu.queue_item_actions, R.id.queue_go_to_album);
		// Noon was played and sits first in the queue. Its album must open showing the second
		// artist.
		assertEquals("Bob", ((TextView) onScreen(R.id.album_artist)).getText().toString());
	}

	@Test
	public void rowActionsDoNothingWithoutTheService() throws Exception {
		startLibrary();
		// Reports every bound service connection as disconnected. None of the row actions below
		// may change the queue.
		for (ServiceConnection connection : shadowOf(activity.getApplication()).getBoundServiceConnections()) {
			connection.onServiceDisconnected(null);
		}
		tab(2);
		menu(list(), 1, R.menu.song_item_actions, R.id.song_play_next);
		menu(list(), 1, R.menu.song_item_actions, R.id.song_add_to_queue);
		clickRow(list(), 0);
		tab(1);
		menu(list(), 0, R.menu.album_item_actions, R.id.album_shuffle);
		tab(0);
		menu(list(), 0, R.menu.artist_item_actions, R.id.artist_add_to_queue);
		tab(1);
		clickRow(list(), 0);
		menu(list(), 0, R.menu.album_song_item_actions, R.id.album_song_play_next);
		assertEquals(0, queue().size());
	}

	@Test
	public void playbackFollowsTheEndOfSongsFocusAndNoise() throws Exception {
		startLibrary();
		playSongsTab(0);
		// Evening lasts 61 s, so 62 s of idling passes its end and moves on to Morning.
		idle(62);
		assertEquals("Morning", text(R.id.player_song_title));
		service.setRepeat(true);
		// With repeat on, 186 s passes Morning's 185 s end, and Morning is expected to start again
		// and keep playing.
		idle(186);
		assertEquals("Morning", text(R.id.player_song_title));
		assertTrue(service.isMediaPlayerPlaying());

		// The focus listener is taken from the last focus request the shadow audio manager
		// recorded.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertTrue(service.isPaused());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertFalse(service.isPaused());
		// A ducked song plays on from where it was.
		idle(5);
		// Ducking and then regaining focus must keep the position: after 5 s of play, pausing
		// records at least 5000 ms.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		idle(1);
		service.pause(true);
		assertTrue(service.getLastPosition() >= 5000);
		// Regaining focus after the user paused must not resume playback.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(service.isPaused());
		service.play();
		// A noisy-output broadcast pauses playback.
		activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		host.settle();
		assertTrue(service.isPaused());

		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Connected and disconnected SCO broadcasts are expected to turn Bluetooth SCO on and then
		// off.
		activity.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
				.putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
		host.settle();
		assertTrue(audioManager.isBluetoothScoOn());
		activity.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
				.putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED));
		host.settle();
		assertFalse(audioManager.isBluetoothScoOn());
	}

	@Test
	public void aOneSongQueuePausesAtItsEnd() throws Exception {
		startLibrary();
		tab(2);
		// Adding Evening to an empty queue plays it alone. 62 s passes its 61 s end, and the
		// player stops with the play icon showing.
		menu(list(), 1, R.menu.song_item_actions, R.id.song_add_to_queue);
		idle(62);
		assertEquals(R.drawable.player_play_button, background(R.id.player_action_play));
		assertFalse(service.isMediaPlayerPlaying());
	}

	@Test
	public void notificationShowsTheSongAndItsButtonsReachTheService() throws Exception {
		startLibrary();
		playSongsTab(0);
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertNotNull(notification);
		// The expanded layout is inflated into a real view, so its texts can be read and its
		// buttons clicked. While playing, the play button is hidden.
		View view = notification.bigContentView.apply(activity.getApplicationContext(), new FrameLayout(activity));
		assertEquals("Evening", ((TextView) view.findViewById(R.id.notification_song)).getText().toString());
		assertEquals("Ann", ((TextView) view.findViewById(R.id.notification_artist)).getText().toString());
		assertEquals("First", ((TextView) view.findViewById(R.id.notification_album)).getText().toString());
		assertEquals(View.GONE, view.findViewById(R.id.notification_play).getVisibility());

		click(view.findViewById(R.id.notification_next));
		assertEquals("Morning", service.getNowPlayingSong().getTitle());
		click(view.findViewById(R.id.notification_previous));
		assertEquals("Evening", service.getNowPlayingSong().getTitle());
		click(view.findViewById(R.id.notification_pause));
		assertTrue(service.isPaused());
		// Pausing posts a new foreground notification; its compact layout is expected to show the
		// play button.
		View paused = shadowOf(service).getLastForegroundNotification().contentView.apply(activity.getApplicationContext(), new FrameLayout(activity));
		assertEquals(View.VISIBLE, paused.findViewById(R.id.notification_play).getVisibility());
		click(paused.findViewById(R.id.notification_play));
		assertFalse(service.isPaused());
		// The close button is expected to take the service out of the foreground.
		click(paused.findViewById(R.id.notification_close));
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void mediaButtonsCommandTheServiceWhichTellsTheSystem() throws Exception {
		startLibrary();
		playSongsTab(0);
		// A next key event moves Evening to Morning, and play/pause then pauses.
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
		host.settle();
		assertEquals("Morning", service.getNowPlayingSong().getTitle());
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
		host.settle();
		assertTrue(service.isPaused());

		service.setShuffle(true);
		Intent meta = null;
		Intent state = null;
		Intent queue = null;
		// Scans every broadcast sent so far and keeps the last intent of each action, which should
		// reflect the latest track, play state and queue size.
		for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
			if (RemoteControlClientHelper.META_CHANGED.equals(intent.getAction())) {
				meta = intent;
			} else if (RemoteControlClientHelper.PLAYSTATE_CHANGED.equals(intent.getAction())) {
				state = intent;
			} else if (RemoteControlClientHelper.QUEUE_CHANGED.equals(intent.getAction())) {
				queue = intent;
			}
		}
		assertEquals("Morning", meta.getStringExtra("track"));
		assertFalse(state.getBooleanExtra("playing", true));
		assertEquals(3, queue.getIntExtra("ListSize", 0));
	}

	@Test
	public void aNewServiceRestoresTheSavedStateAndResumes() throws Exception {
		startLibrary();
		playSongsTab(0);
		click(activity.findViewById(R.id.player_action_next));
		click(activity.findViewById(R.id.player_action_repeat));
		idle(20);
		// Closing the service is expected to save its state for the new instance built below.
		service.close();

		// A service built from scratch is expected to restore the queue, the index of Morning,
		// repeat, and a position of at least 20 s. Play then resumes from that exact saved
		// position.
		MusicService restored = Robolectric.buildService(MusicService.class).create().get();
		assertEquals(Arrays.asList("Evening", "Morning", "Noon"), titles(restored.getQueue()));
		assertEquals(1, restored.getNowPlaying());
		assertTrue(restored.isRepeat());
		int saved = restored.getLastPosition();
		assertTrue(saved >= 20000);
		restored.play();
		host.settle();
		assertEquals("Morning", restored.getNowPlayingSong().getTitle());
		assertTrue(restored.isMediaPlayerPlaying());
		assertEquals(saved, restored.getLastPosition());
	}

	private static List<String> titles(List<Song> songs) {
		List<String> titles = new ArrayList<String>();
		for (Song song : songs) {
			titles.add(song.getTitle());
		}
		return titles;
	}

}
