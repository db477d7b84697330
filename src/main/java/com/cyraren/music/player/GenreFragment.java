/*
 * Shows the songs of the one genre handed to the constructor as a single-column list, with the
 * shared toolbar switched to up navigation. onCreateView loads the genre's songs once from the
 * content resolver, gives them to SongListAdapter and sets the title to the genre name and the
 * subtitle to its song count. When no songs are found an error message is shown whose button pops
 * the back stack, and the navigation icon sends a back key press to the activity.
 * onConfigurationChanged only adjusts the horizontal padding of the list created in onCreateView.
 */
package com.cyraren.music.player;

import android.content.res.Configuration;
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

import com.cyraren.music.player.data.DataHandler;
import com.cyraren.music.player.data.Genre;
import com.cyraren.music.player.data.Song;

import java.util.List;

public class GenreFragment extends Fragment {
	
	private ExtendedRecyclerView mRecyclerView;
	private SongListAdapter mAdapter;
	private Genre mGenre;
	private GridLayoutManager mLayoutManager;
	private List<Song> mDataSet;
	private SlidingTabLayout mSlidingTabLayout;
	private View mToolbarContainer;
	
	/**
	 * The genre is kept only in this field; onCreateView reads it for the query, the title and the
	 * subtitle.
	 */
	public GenreFragment(Genre genre) {
		mGenre = genre;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		((MainActivity) getActivity()).getDrawer().getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
		
		// init and show toolbar
		mToolbarContainer = getActivity().findViewById(R.id.toolbar_container);
		// Brings the shared toolbar container fully back into view in case the previous screen's
		// scrolling left it moved away.
		mToolbarContainer.setBackgroundResource(R.color.primary_color);
		mToolbarContainer.clearAnimation();
		mToolbarContainer.animate().translationY(0).start();
		
		
		View view = inflater.inflate(R.layout.tab_layout, container, false);
		
		mDataSet = DataHandler.getSongsByGenre(getActivity().getContentResolver(), mGenre);
		
		mSlidingTabLayout = (SlidingTabLayout) getActivity().findViewById(R.id.sliding_tabs);
		// The shared tab strip is hidden because this screen has no tabs.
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
					// Pops only when there is an entry to return to; with an empty back stack the
					// button does nothing.
					if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
						getActivity().getSupportFragmentManager().popBackStack();
					}
				}
			});
		}
		
		mRecyclerView = (ExtendedRecyclerView) view.findViewById(R.id.recyclerview); 
		// A span count of 1 makes the grid a plain vertical list, and onConfigurationChanged
		// leaves it that way.
		mLayoutManager = new GridLayoutManager(getActivity(), 1);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mAdapter = new SongListAdapter(getActivity(), mDataSet);
		mRecyclerView.setAdapter(mAdapter);
		
		View coloredBackgroundView = view.findViewById(R.id.colored_background_view);
		
		// Uses the genre's own count rather than the size of the loaded list, e.g. a count of 1
		// gives "1 song" and 12 gives "12 songs".
		String subtitle = String.valueOf(mGenre.getCount());
		
		if (mGenre.getCount() == 1) {
			subtitle += " song";
		} else {
			subtitle += " songs";
		}
		
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mGenre.getName());
		((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(subtitle);
		((AppCompatActivity) getActivity()).getSupportActionBar().setLogo(null);
		
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
		    @Override 
		    public void onClick(View v) {
		    	// A down and an up event are both sent so the activity receives a complete back
		    	// key press.
		    	getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		    }
		});
		
		mRecyclerView.setOnScrollListener(new ToolbarHidingOnScrollListener(mToolbarContainer, toolbar, toolbar, coloredBackgroundView));
		
		return view;
		
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Only the side padding depends on orientation here; top and bottom padding are kept.
		int top = mRecyclerView.getPaddingTop();
		int bottom = mRecyclerView.getPaddingBottom();
		int margin;
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			margin = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
		} else {
			margin = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
		}
		
		mRecyclerView.setPadding(margin, top, margin, bottom);
		mLayoutManager.requestLayout();
	}
	
}
