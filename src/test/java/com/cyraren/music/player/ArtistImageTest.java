/*
 * Checks that artist rows and the landscape album header load artist images from a local stub
 * server, and keep the small placeholder drawable when no image arrives. The server's address
 * reaches the app through a system property. A fresh server on a free port is started before each
 * test, and the property is cleared after it. Images load on other threads, so the tests poll
 * while running the main looper.
 */
package com.cyraren.music.player;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyraren.music.player.data.Artist;
import com.cyraren.music.player.stubs.ArtistImageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArtistImageTest extends AppHarness {

	private ArtistImageServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which getPort reads back. The stub data file
		// path is relative to the working directory.
		server = new ArtistImageServer(0, new File("stubs/artists/artists.tsv")).start();
		System.setProperty("artist.api.url", "http://127.0.0.1:" + server.getPort());
	}

	@After
	public void stopServer() {
		server.stop();
		// Clearing the property stops later tests from aiming at this stopped server.
		System.clearProperty("artist.api.url");
	}

	private void startLibrary() throws Exception {
		start(song("Morning", "Ada Wells", "First", "Folk", 185000, "/music/ada/morning.mp3"),
				song("Noon", "Nobody", "Second", "Jazz", 125000, "/music/nobody/noon.mp3"));
	}

	private ImageView thumb(int row) {
		return (ImageView) list().findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.artist_thumb);
	}

	private static int width(ImageView view) {
		Drawable drawable = view.getDrawable();
		// Anything other than a BitmapDrawable gives -1, a width no real image has, so waiting
		// never ends early on a placeholder.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
	}

	private static boolean isPlaceholder(ImageView view) {
		// Compares the resource id the drawable was created from, so a downloaded bitmap does not
		// match.
		return shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.no_cover_small;
	}

	/**
	 * Runs the main looper while the network threads answer, until the image has the width.
	 */
	private void waitForWidth(ImageView view, int width) throws InterruptedException {
		// At most 400 rounds of 25 ms, about ten seconds, before giving up. It then settles
		// anyway, so the assertion reports a late or missing image.
		for (int i = 0; i < 400 && width(view) != width; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		host.settle();
	}

	@Test
	public void artistRowShowsTheImageNearestThePreferredSize() throws Exception {
		startLibrary();
		// A medium-density screen prefers 136 px: the 160 px image is nearest.
		waitForWidth(thumb(0), 160);
		assertEquals(160, width(thumb(0)));
		// The second song's artist is expected to get no image and keep the placeholder.
		assertTrue(isPlaceholder(thumb(1)));
	}

	@Test
	public void unreachableServerMarksTheArtistNotSupported() throws Exception {
		// Binding port 0 and then closing the socket yields a port that nothing listens on, so
		// connections to it are refused. This overrides the running server's address set in the
		// @Before method.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		System.setProperty("artist.api.url", "http://127.0.0.1:" + closedPort);
		startLibrary();
		android.support.v4.app.Fragment tab = null;
		// Searches the first top-level fragment's child fragments for the artists tab; if several
		// match, the last one wins.
		for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
			if (fragment instanceof TabArtists) {
				tab = fragment;
			}
		}
		// The artist list is private, so it is read through reflection.
		Field field = TabArtists.class.getDeclaredField("mDataSet");
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		List<Artist> artists = (List<Artist>) field.get(tab);
		// Polls until the first artist's thumb URL is set, then checks the marker value the app
		// stores after a failed lookup.
		for (int i = 0; i < 400 && artists.get(0).getArtistThumbURL() == null; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("not_supported", artists.get(0).getArtistThumbURL());
		assertTrue(isPlaceholder(thumb(0)));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeAlbumShowsItsArtistsFirstImage() throws Exception {
		startLibrary();
		// Tab 1 is the albums tab. Tapping its first row opens the album screen, which in
		// landscape shows an artist image.
		tab(1);
		clickRow(list(), 0);
		ImageView artistThumb = (ImageView) activity.findViewById(R.id.album_artist_thumb);
		waitForWidth(artistThumb, 640);
		assertEquals(640, width(artistThumb));
	}

}
