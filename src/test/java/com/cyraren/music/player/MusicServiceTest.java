/*
 * Tests MusicService's queue logic directly, without any screen. The fixture is five songs titled
 * a to e, each one minute long and registered with Robolectric's shadow media player so they can
 * be prepared. The queue is read back as one string of titles, such as "cdeba", which makes
 * reorderings easy to compare. copy builds a separate Song with a matching id, to check that the
 * service finds queued songs by equality rather than by identity.
 */
package com.cyraren.music.player;

import android.media.MediaPlayer;

import com.cyraren.music.player.data.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

	private MusicService service;
	private List<Song> songs = new ArrayList<Song>();

	@Before
	public void createService() {
		for (int id = 0; id < 5; id++) {
			Song song = new Song(id);
			// Adding the id to 'a' gives the titles a, b, c, d and e.
			song.setTitle(String.valueOf((char) ('a' + id)));
			song.setData("/music/" + id + ".mp3");
			song.setDuration(60000);
			// Registers a 60 s duration for the path. Without it the shadow player has no media
			// info for that source.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getData()), new ShadowMediaPlayer.MediaInfo(60000, 0));
			songs.add(song);
		}
		// A new service is built and created for every test, on that test's own song list.
		service = Robolectric.buildService(MusicService.class).create().get();
	}

	private String queue() {
		StringBuilder titles = new StringBuilder();
		for (Song song : service.getQueue()) {
			titles.append(song.getTitle());
		}
		return titles.toString();
	}

	/**
	 * A copy from another query: equal to the queued song by its id.
	 */
	private Song copy(int id) {
		Song song = new Song(id);
		song.setTitle(songs.get(id).getTitle());
		song.setData(songs.get(id).getData());
		return song;
	}

	@Test
	public void playMovesTheChosenSongToTheFront() {
		service.play(songs, 2);
		// The chosen song c is expected at the front with the rest behind it in the order d, e, b,
		// a, and c is the one playing.
		assertEquals("cdeba", queue());
		assertEquals("c", service.getNowPlayingSong().getTitle());
	}

	@Test
	public void playNextMovesAQueuedSongBehindTheCurrentOne() {
		service.play(songs.subList(0, 4), 0);
		// playNext of c moves it behind the playing song a: "abcd" becomes "acbd". playNext of a,
		// the song that is playing, changes nothing.
		service.playNext(copy(2));
		assertEquals("acbd", queue());
		service.playNext(copy(0));
		assertEquals("acbd", queue());
		// A list goes in behind the current song in its given order: d and then b, which leaves c
		// last.
		service.playNext(Arrays.asList(copy(3), copy(1)));
		assertEquals("adbc", queue());
		// The current song, last in the queue, is in the list and is skipped.
		service.playSong(3);
		service.playNext(Arrays.asList(copy(2), copy(4)));
		assertEquals("adbce", queue());
	}

	@Test
	public void removeFromQueueKeepsThePlayingSong() {
		service.play(songs.subList(0, 4), 0);
		service.playSong(2);
		// Removing a song ahead of the playing one shifts the index, but c keeps playing.
		service.removeFromQueue(copy(0));
		assertEquals("bcd", queue());
		assertEquals("c", service.getNowPlayingSong().getTitle());
		service.removeFromQueue(copy(3));
		assertEquals("c", service.getNowPlayingSong().getTitle());
		service.removeFromQueue(copy(2));
		// The last song was playing, so the queue wraps to its start.
		assertEquals("b", queue());
		assertEquals("b", service.getNowPlayingSong().getTitle());
	}

	@Test
	public void addToQueueWhileShufflingKeepsThePlayingSong() {
		service.shuffle(songs.subList(0, 4));
		Song playing = service.getNowPlayingSong();
		// Twenty rounds give a random reordering many chances to move the playing song, which must
		// stay the same after each add.
		for (int i = 0; i < 20; i++) {
			service.addToQueue(songs.get(4));
			assertEquals(playing, service.getNowPlayingSong());
		}
	}

	@Test
	public void songsThatFailAreSkippedAndTheLastStopsThePlayer() {
		// a fails when its source is set, and b reports an error one second into playback. Both
		// are expected to be skipped, so c ends up playing.
		ShadowMediaPlayer.addException(DataSource.toDataSource(songs.get(0).getData()), new IOException("missing"));
		ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(songs.get(1).getData())).scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		service.play(songs.subList(0, 3), 0);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("c", service.getNowPlayingSong().getTitle());
		assertTrue(service.isMediaPlayerPlaying());
		// With b alone queued, its error leaves no song to move to, so the service is expected to
		// end paused with the player stopped.
		service.play(songs.subList(1, 2), 0);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(service.isPaused());
		assertFalse(service.isMediaPlayerPlaying());
	}

	@Test
	public void anEmptyQueueHasNothingToPlay() {
		// next and previous on an empty queue, with shuffle on, must return without error.
		service.setShuffle(true);
		service.next();
		service.previous();
		service.setShuffle(false);
		assertEquals("", queue());
		// Removing the only queued song empties the queue and stops playback.
		service.play(songs.subList(0, 1), 0);
		service.removeFromQueue(copy(0));
		assertEquals("", queue());
		assertFalse(service.isPlaying());
	}

	@Test
	public void nextAndPreviousWrapAtTheEnds() {
		service.play(songs.subList(0, 3), 0);
		// previous from the first song wraps to the last (c), and next from the last wraps back to
		// a.
		service.previous();
		assertEquals("c", service.getNowPlayingSong().getTitle());
		service.next();
		assertEquals("a", service.getNowPlayingSong().getTitle());
	}

}
