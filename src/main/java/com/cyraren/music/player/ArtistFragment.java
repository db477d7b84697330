/*
 * Builds the screen of one artist's songs. It reads them through the content resolver and shows
 * them as a one-column list in the shared tab layout, then sets up the activity's shared toolbar,
 * tab row and drawer toggle for a sub-screen. The toolbar container is reset to fully shown before
 * ToolbarHidingOnScrollListener takes over moving it with the list. An empty result still gets an
 * attached list, plus an error panel whose button goes back.
 */
package com.cyraren.music.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyraren.music.player.data.Artist;
import com.cyraren.music.player.data.DataHandler;
import com.cyraren.music.player.data.Song;

import java.util.List;

/**
 * Songs of one artist in a single-column list, with the toolbar icon acting as Back.
 */
public class ArtistFragment extends Fragment {

	private ExtendedRecyclerView mRecyclerView;
	private SongListAdapter mAdapter;
	private Artist mArtist;
	private GridLayoutManager mLayoutManager;
	private List<Song> mDataSet;
	private SlidingTabLayout mSlidingTabLayout;
	private View mToolbarContainer;

	/**
	 * The artist supplies the song query, the title and the song-count subtitle.
	 */
	public ArtistFragment(Artist artist) {
		mArtist = artist;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		((MainActivity) getActivity()).getDrawer().getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);

		// The container may still be slid up or mid-animation from another screen's scroll
		// listener, so that animation is cancelled and the container returns to translation 0.
		mToolbarContainer = getActivity().findViewById(R.id.toolbar_container);
		mToolbarContainer.setBackgroundResource(R.color.primary_color);
		mToolbarContainer.clearAnimation();
		mToolbarContainer.animate().translationY(0).start();

		View view = inflater.inflate(R.layout.tab_layout, container, false);

		// The query runs on the calling thread each time the view is built, and the result decides
		// whether the error panel is shown.
		mDataSet = DataHandler.getSongsByArtist(getActivity().getContentResolver(), mArtist);

		mSlidingTabLayout = (SlidingTabLayout) getActivity().findViewById(R.id.sliding_tabs);
		// The tab row belongs to the activity and stays visible unless hidden here;
		// LibraryFragment makes it visible again.
		mSlidingTabLayout.setVisibility(View.GONE);

		if (mDataSet.size() == 0) {
			View errorContainer = view.findViewById(R.id.error_container);
			errorContainer.setVisibility(View.VISIBLE);
			TextView errorMessage = (TextView) view.findViewById(R.id.error_massage);
			errorMessage.setText(getResources().getString(R.string.songs_not_found));
			Button backButton = (Button) view.findViewById(R.id.error_button);
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Pops only when a back stack entry exists, returning to the screen that
					// pushed this one; otherwise the tap does nothing.
					if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
						getActivity().getSupportFragmentManager().popBackStack();
					}
				}
			});
		}

		mRecyclerView = (ExtendedRecyclerView) view.findViewById(R.id.recyclerview);
		// A span count of 1 turns the grid into a plain single-column list.
		mLayoutManager = new GridLayoutManager(getActivity(), 1);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mAdapter = new SongListAdapter(getActivity(), mDataSet);
		mRecyclerView.setAdapter(mAdapter);

		View coloredBackgroundView = view.findViewById(R.id.colored_background_view);

		// Uses the artist's track count rather than the size of mDataSet: 1 gives "1 song", while
		// 0 and 12 give "0 songs" and "12 songs".
		String subtitle = String.valueOf(mArtist.getNumberOfTracks());

		if (mArtist.getNumberOfTracks() == 1) {
			subtitle += " song";
		} else {
			subtitle += " songs";
		}

		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mArtist.getArtist());
		((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(subtitle);
		((AppCompatActivity) getActivity()).getSupportActionBar().setLogo(null);

		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A full down/up pair of Back key events lets the activity handle the toolbar icon
				// as a hardware Back press. This replaces the drawer-opening listener that
				// LibraryFragment installs.
				getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		});

		// The toolbar is passed as both the measured toolbar and the hiding view, so the container
		// slides up at most by the toolbar's bottom.
		mRecyclerView.setOnScrollListener(new ToolbarHidingOnScrollListener(mToolbarContainer, toolbar, toolbar, coloredBackgroundView));

		return view;

	}

}
