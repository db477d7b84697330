/*
 * Shows a caller-supplied list of Song objects as a single-column list backed by SongListAdapter.
 * When the list is empty, it shows the same kind of error panel and back button as the other tabs.
 * onCreateView builds all the views and must run before onConfigurationChanged, which only changes
 * the side padding for the new orientation.
 */
package com.cyraren.music.player;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyraren.music.player.data.Song;

import java.util.List;

public class TabSongs extends Fragment {

	private ExtendedRecyclerView mRecyclerView;
	private GridLayoutManager mLayoutManager;
	private SongListAdapter mAdapter;
	// data source
	private List<Song> mDataSet;

	/**
	 * Keeps the caller's list reference rather than a copy.
	 */
	public TabSongs(List<Song> songs) {
		this.mDataSet = songs;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// to reuse layout from tabs
		View view = inflater.inflate(R.layout.tab_layout, container, false);
		// instantiate recycler view
		mRecyclerView = (ExtendedRecyclerView) view
				.findViewById(R.id.recyclerview);

		// The list is still attached below even when empty; this branch only reveals the error
		// panel.
		if (mDataSet.size() == 0) {
			View error_container = view.findViewById(R.id.error_container);
			error_container.setVisibility(View.VISIBLE);
			TextView error_message = (TextView) view
					.findViewById(R.id.error_massage);
			error_message.setText(getResources().getString(
					R.string.songs_not_found));

			Button back_button = (Button) view.findViewById(R.id.error_button);
			// The button is given a listener only when the back stack has an entry; otherwise it
			// is hidden.
			if (getActivity().getSupportFragmentManager()
					.getBackStackEntryCount() > 0) {
				back_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checked again at click time, since the back stack may have changed after
						// the view was built.
						if (getActivity().getSupportFragmentManager()
								.getBackStackEntryCount() > 0) {
							getActivity().getSupportFragmentManager()
									.popBackStack();
						}
					}
				});
			} else {
				back_button.setVisibility(View.GONE);
			}

		}
		
		// A single span makes the grid a plain vertical list, and rotation never changes that span
		// here.
		mLayoutManager = new GridLayoutManager(getActivity(), 1);
		// set the recycler view layout manager
		mRecyclerView.setLayoutManager(mLayoutManager);
		// create new instance of song list adapter
		mAdapter = new SongListAdapter(getActivity(), mDataSet);
		mRecyclerView.setAdapter(mAdapter);
		// for use with toolbar hiding listener
		View colored_background_view = view
				.findViewById(R.id.colored_background_view);
		View toolbar_container = getActivity().findViewById(
				R.id.toolbar_container);
		// The toolbar is passed as both the second and third argument to the listener.
		View toolbar = getActivity().findViewById(R.id.toolbar);
		ToolbarHidingOnScrollListener toolbar_hiding_scroll_listener = new ToolbarHidingOnScrollListener(
				toolbar_container, toolbar, toolbar, colored_background_view);
		mRecyclerView.setOnScrollListener(toolbar_hiding_scroll_listener);

		return view;
	}

	// when configuration changed
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// current vertical padding
		int padding_top = mRecyclerView.getPaddingTop();
		int padding_bottom = mRecyclerView.getPaddingBottom();
		// add lateral padding
		int padding;
		// Landscape takes the horizontal margin and portrait the vertical margin; the int cast
		// drops any fractional pixel.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			padding = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
		} else {
			padding = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
		}
		mRecyclerView.setPadding(padding, padding_top, padding, padding_bottom);
		// Requests a new layout pass so the padding change is applied.
		mLayoutManager.requestLayout();
	}

}
