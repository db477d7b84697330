/*
 * Robolectric tests of screen behaviour that depends on layout: a toolbar that slides with
 * scrolling lists and snaps when they stop, album header parallax, grid column counts across
 * orientations and screen widths, the landscape player, the tab strip's drawing, and the genre
 * error panel. Most tests use a thirty-song library so that lists can scroll. host.settle lets
 * smooth scrolls, configuration changes and fragment changes finish before translations are read.
 */
package com.cyraren.music.player;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyraren.music.player.data.DataHandler;
import com.cyraren.music.player.data.Genre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppHarness {

	/**
	 * Thirty songs of one artist and album, enough to scroll.
	 */
	private void startLongLibrary() throws Exception {
		// Titles run Song 10 to Song 39, all two digits, so sorting them as text matches number
		// order.
		String[] songs = new String[30];
		for (int i = 0; i < songs.length; i++) {
			songs[i] = song("Song " + (10 + i), "Ann", "First", "Folk", 60000, "/music/ann/" + i + ".mp3");
		}
		start(songs);
	}

	private void scroll(RecyclerView list, int dy) {
		// A smooth scroll only runs once settle advances it.
		list.smoothScrollBy(0, dy);
		host.settle();
	}

	private float toolbarY() {
		return activity.findViewById(R.id.toolbar_container).getTranslationY();
	}

	@Test
	public void listsSlideTheToolbarAwayAndSnapWhenTheyStop() throws Exception {
		startLongLibrary();
		tab(2);
		RecyclerView list = list();
		int toolbar = activity.findViewById(R.id.toolbar).getHeight();
		// Stopping just past half the toolbar height h, at h/2+4, snaps the toolbar fully out to
		// -h rather than leaving it half shown.
		scroll(list, toolbar / 2 + 4);
		assertEquals(-toolbar, toolbarY(), 0);
		// The coloured background behind the list moves with the toolbar.
		assertEquals(-toolbar, ((View) list.getParent()).findViewById(R.id.colored_background_view).getTranslationY(), 0);
		// Scrolling back up past half brings the toolbar to 0, and the following 8px scroll down
		// is too small to hide it again.
		scroll(list, -(toolbar / 2 + 8));
		assertEquals(0, toolbarY(), 0);
		scroll(list, 8);
		assertEquals(0, toolbarY(), 0);
	}

	@Test
	public void albumHeaderAndPlayButtonMoveWithTheList() throws Exception {
		startLongLibrary();
		tab(1);
		clickRow(list(), 0);
		// The album screen gives the toolbar container a TransitionDrawable background.
		assertTrue(activity.findViewById(R.id.toolbar_container).getBackground() instanceof TransitionDrawable);
		RecyclerView list = list();
		list.scrollBy(0, 40);
		host.settle();
		// The list's vertical offset is its accumulated scroll; the header and the play button
		// move up by exactly that much.
		int offset = ((ExtendedRecyclerView) list).getVerticalOffset();
		assertTrue(offset > 0);
		assertEquals(-offset, activity.findViewById(R.id.album_header).getTranslationY(), 0);
		assertEquals(-offset, activity.findViewById(R.id.album_play_button).getTranslationY(), 0);
	}

	@Test
	public void rotationChangesColumnsPaddingAndTheAlbumLayout() throws Exception {
		startLongLibrary();
		GridLayoutManager grid = (GridLayoutManager) list().getLayoutManager();
		// A portrait phone shows two columns and landscape shows three, using the same layout
		// manager.
		assertEquals(2, grid.getSpanCount());
		RuntimeEnvironment.setQualifiers("+land");
		host.activity.configurationChange();
		host.settle();
		assertEquals(3, grid.getSpanCount());
		// In landscape the list is padded by the horizontal activity margin.
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), list().getPaddingLeft());

		tab(1);
		clickRow(list(), 0);
		// Only the landscape album layout has the artist thumbnail.
		assertNotNull(activity.findViewById(R.id.album_artist_thumb));
		ExtendedRecyclerView album = (ExtendedRecyclerView) list();
		album.scrollBy(0, 40);
		host.settle();
		// The artist picture moves at the parallax factor of 0.7.
		assertTrue(album.getVerticalOffset() > 0);
		assertEquals(-album.getVerticalOffset() * 0.7f, activity.findViewById(R.id.album_artist_thumb).getTranslationY(), 0.5);
		RuntimeEnvironment.setQualifiers("+port");
		host.activity.configurationChange();
		host.settle();
		// Rotating back drops the thumbnail but keeps the album screen, whose title is still
		// First.
		assertEquals(null, activity.findViewById(R.id.album_artist_thumb));
		assertEquals("First", title());
		assertEquals(Configuration.ORIENTATION_PORTRAIT, activity.getResources().getConfiguration().orientation);
	}

	@Test
	@Config(qualifiers = "sw600dp-port")
	public void tabletGridsHaveMoreColumns() throws Exception {
		startLongLibrary();
		GridLayoutManager grid = (GridLayoutManager) list().getLayoutManager();
		// At sw600dp, portrait has three columns and landscape has four.
		assertEquals(3, grid.getSpanCount());
		RuntimeEnvironment.setQualifiers("+land");
		host.activity.configurationChange();
		host.settle();
		assertEquals(4, grid.getSpanCount());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapePlayerShowsTitleArtistAndAlbum() throws Exception {
		startLongLibrary();
		tab(2);
		// Row 0 is the shuffle row, so row 1 is Song 10.
		clickRow(list(), 1);
		assertEquals("Song 10", ((TextView) activity.findViewById(R.id.player_land_title)).getText().toString());
		assertEquals("Ann", ((TextView) activity.findViewById(R.id.player_land_artist)).getText().toString());
		assertEquals("First", ((TextView) activity.findViewById(R.id.player_land_album)).getText().toString());
	}

	@Test
	public void tabsFollowThePagerAndDrawTheGivenColours() throws Exception {
		start(song("Noon", "Bob", "Second", "Jazz", 125000, "/music/bob/noon.mp3"));
		search("o");
		ViewPager pager = (ViewPager) onScreen(R.id.viewpager);
		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
		// Searching opens a pager, and its tab strip has one child per page.
		assertEquals(pager.getAdapter().getCount(), strip.getChildCount());
		tab(2);
		assertEquals(2, pager.getCurrentItem());

		final List<Integer> colours = new ArrayList<Integer>();
		final List<Float> lefts = new ArrayList<Float>();
		// This Canvas records the colour and left edge of each drawRect; any other drawing falls
		// to Canvas itself.
		strip.draw(new Canvas() {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				colours.add(paint.getColor());
				lefts.add(left);
			}
		});
		int primary = activity.getResources().getColor(R.color.primary_color);
		int white = activity.getResources().getColor(R.color.white);
		// Two dividers between three tabs, then the indicator under the third tab.
		assertEquals(3, colours.size());
		assertEquals(primary, (int) colours.get(0));
		assertEquals(primary, (int) colours.get(1));
		assertEquals(white, (int) colours.get(2));
		// The indicator starts at the third tab's left edge, within 1px.
		assertEquals(strip.getChildAt(2).getLeft(), lefts.get(2), 1);
	}

	@Test
	public void contentFollowsTheToolbarContainerUpOnly() throws Exception {
		start();
		View container = activity.findViewById(R.id.toolbar_container);
		container.setTranslationY(-30);
		host.settle();
		// Content follows the toolbar container up by -30, but a downward shift of 20 leaves it at
		// 0.
		assertEquals(-30, activity.findViewById(R.id.fragment_container).getTranslationY(), 0);
		container.setTranslationY(20);
		host.settle();
		assertEquals(0, activity.findViewById(R.id.fragment_container).getTranslationY(), 0);
	}

	@Test
	public void genreErrorPanelBackButtonReturns() throws Exception {
		// The trailing "\t\t0" marks a non-music row, so the genre Alerts exists but its screen
		// finds no songs.
		start(song("Ring", "Bob", "Tones", "Alerts", 3000, "/music/bob/ring.ogg") + "\t\t0");
		Genre alerts = DataHandler.getAllGenres(activity.getContentResolver()).get(0);
		// Adding to the back stack lets the error button pop back to Library.
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, new GenreFragment(alerts)).addToBackStack(null).commit();
		host.settle();
		assertEquals("Alerts", title());
		assertEquals("No songs found", ((TextView) onScreen(R.id.error_massage)).getText().toString());
		click(onScreen(R.id.error_button));
		assertEquals("Library", title());
	}

}
