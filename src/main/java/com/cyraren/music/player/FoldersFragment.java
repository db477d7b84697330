/*
 * Shows the device's music folders as a grid of tiles and lets each tile open a detail fragment or
 * send its songs to the playback service. onCreateView sets up the shared activity toolbar for a
 * top-level screen with a drawer, loads the folder list once into mDataSet and attaches an adapter
 * that reads that list by position. onConfigurationChanged reuses the layout manager and recycler
 * view stored by onCreateView, so it relies on that having run first. Each tile lays its
 * thumbnails in a GridLayout whose child widths GridLayoutListener sets after layout.
 */
package com.cyraren.music.player;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyraren.music.player.data.DataHandler;
import com.cyraren.music.player.data.Folder;
import com.mikepenz.materialdrawer.Drawer;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FoldersFragment extends Fragment {
	
	private ExtendedRecyclerView mRecyclerView;
	private FoldersAdapter mAdapter;
	private GridLayoutManager mLayoutManager;
	private SlidingTabLayout mSlidingTabLayout;
	/**
	 * Filled once in onCreateView and read by position from both the adapter and its view holders;
	 * nothing here refreshes it later.
	 */
	private List<Folder> mDataSet;
	private View mToolbarContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Declared final because the anonymous navigation listener below captures it.
		final Drawer drawer = ((MainActivity) getActivity()).getDrawer(); 
		
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// The hamburger indicator is shown here, while detail screens such as GenreFragment turn
		// it off, so each screen sets it again on entry.
		drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.drawer_item_folders);
		((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
		
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

		// On this screen the navigation icon opens the drawer instead of acting as up navigation.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
		    @Override public void onClick(View v) {
		    	drawer.openDrawer();
		    }
		});
		
		View view = inflater.inflate(R.layout.tab_layout, container, false);
		
		// init and show toolbar
		mToolbarContainer = getActivity().findViewById(R.id.toolbar_container);
		// The container is shared with other screens, so it is moved back to translationY 0 here
		// to be fully visible when this screen opens.
		mToolbarContainer.setBackgroundResource(R.color.primary_color);
		mToolbarContainer.clearAnimation();
		mToolbarContainer.animate().translationY(0).start();
		
		mSlidingTabLayout = (SlidingTabLayout) getActivity().findViewById(R.id.sliding_tabs);
		// This screen has no tabs, so the shared tab strip is hidden.
		mSlidingTabLayout.setVisibility(View.GONE);
		
		mDataSet = DataHandler.getAllFolders(getActivity().getContentResolver());
		
		// An empty result only reveals the error message; the recycler view is still set up below
		// and simply shows zero items.
		if (mDataSet.size() == 0) {
			view.findViewById(R.id.error_container).setVisibility(View.VISIBLE);
			TextView errorMessage = (TextView) view.findViewById(R.id.error_massage);
			errorMessage.setText(getResources().getString(R.string.folders_not_found));
		}
		
		mRecyclerView = (ExtendedRecyclerView) view.findViewById(R.id.recyclerview); 
		
		// Span counts: landscape tablet 4, landscape phone 3, portrait tablet 3, portrait phone 2;
		// onConfigurationChanged repeats this table and the two must stay in sync.
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (getResources().getBoolean(R.bool.isTablet)) {
				mLayoutManager = new GridLayoutManager(getActivity(), 4);
			} else {
				mLayoutManager = new GridLayoutManager(getActivity(), 3);
			}
		} else {
			if (getResources().getBoolean(R.bool.isTablet)) {
				mLayoutManager = new GridLayoutManager(getActivity(), 3);
			} else {
				mLayoutManager = new GridLayoutManager(getActivity(), 2);
			}
		}
		
		mRecyclerView.setLayoutManager(mLayoutManager);
		mAdapter = new FoldersAdapter();
		mRecyclerView.setAdapter(mAdapter);
		
		View coloredBackgroundView = view.findViewById(R.id.colored_background_view);
		// The toolbar is passed for two parameters together with the colored background view of
		// this layout.
		mRecyclerView.setOnScrollListener(new ToolbarHidingOnScrollListener(mToolbarContainer, toolbar, toolbar, coloredBackgroundView));
		
		return view;
		
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Top and bottom padding are kept as they are; only the left and right padding change with
		// orientation.
		int top = mRecyclerView.getPaddingTop();
		int bottom = mRecyclerView.getPaddingBottom();
		int margin;
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (getResources().getBoolean(R.bool.isTablet)) {
				mLayoutManager.setSpanCount(4);
			} else {
				mLayoutManager.setSpanCount(3);
			}
			// Landscape takes the horizontal margin dimension and portrait the vertical one, and
			// either is applied to both sides.
			margin = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
		} else {
			if (getResources().getBoolean(R.bool.isTablet)) {
				mLayoutManager.setSpanCount(3);
			} else {
				mLayoutManager.setSpanCount(2);
			}
			margin = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
		}
		
		mRecyclerView.setPadding(margin, top, margin, bottom);
		// Asks for a new layout so the changed span count is applied to the items already shown.
		mLayoutManager.requestLayout();
	}
	
	/**
	 * Has no list of its own; count and binding come straight from mDataSet, so that list must not
	 * change while the adapter is attached without a notify call.
	 */
	private class FoldersAdapter extends RecyclerView.Adapter<FoldersAdapter.ViewHolder> {
		
		/**
		 * One holder handles both a click on the whole tile and a click on its overflow button,
		 * and also receives the popup menu's item clicks.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
			
			private TextView mFolderName;
			private TextView mFolderCount;
			private ImageView mPopupMenu;
			private GridLayout mGridLayout;
			
			
			public ViewHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);
				// The ids come from the genre item layout that onCreateViewHolder inflates for
				// these tiles.
				mFolderCount = (TextView) itemView.findViewById(R.id.genre_count);
				mFolderName = (TextView) itemView.findViewById(R.id.genre_name);
				mPopupMenu = (ImageView) itemView.findViewById(R.id.popup_menu);
				mGridLayout = (GridLayout) itemView.findViewById(R.id.album_covers_grid);
				
				// Registered once per holder with margin 0 and no fixed height, so after every
				// layout pass the thumbnail widths are reset to an equal share of the grid width.
				mGridLayout.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener(mGridLayout, 0, false));
				mPopupMenu.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				// Both the tile and the overflow button send clicks here, so the view id tells
				// them apart.
				if (v.getId() == R.id.popup_menu) {
					PopupMenu popup = new PopupMenu(getActivity(), v);
		            popup.inflate(R.menu.folder_item_actions);
		            popup.setOnMenuItemClickListener(this);
		            popup.show();
				} else {
		            // Uses the holder's current adapter position to pick the folder, and adds the
		            // replacement to the back stack so back returns to this grid.
		            getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, new FolderFragment(mDataSet.get(getAdapterPosition())))
					.addToBackStack(null)
					.commit();
				}
			}

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The service can be null; each action below then does nothing but still returns
				// true, so the click counts as handled.
				MainActivity mainActivity = (MainActivity) getActivity();			
				MusicService musicService = mainActivity.getMusicService();
				
				// Stays false for any item id not listed, telling the menu the click was not
				// handled.
				boolean result = false;
				
				switch (item.getItemId()) {
	            case R.id.folder_play_next:
	            	if (musicService != null) {
	            		// The folder's songs are queried from the content resolver on each action,
	            		// not cached.
	            		musicService.playNext(DataHandler.getSongsByFolder(getActivity().getContentResolver(), mDataSet.get(getAdapterPosition())));
	            	}
	            	result = true;
	            	break;
	            	
	            case R.id.folder_add_to_queue:
	            	if (musicService != null) {
	            		musicService.addToQueue(DataHandler.getSongsByFolder(getActivity().getContentResolver(), mDataSet.get(getAdapterPosition())));
	            	}
	            	result = true;
	            	break;
	            	
	            case R.id.folder_shuffle:
	            	if (musicService != null) {
	            		musicService.shuffle(DataHandler.getSongsByFolder(getActivity().getContentResolver(), mDataSet.get(getAdapterPosition())));
	            	}
	            	result = true;
	            	break;
	            }
				
				return result;
			}
			
			
		}
		
		
		@Override
		public int getItemCount() {
			return mDataSet.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int position) {
			// Label example: a count of 1 gives "1 song", while 0 or 7 give "0 songs" and "7
			// songs".
			viewHolder.mFolderName.setText(mDataSet.get(position).getName());
			String subtitle = " songs";
			if (mDataSet.get(position).getCount() == 1) {
				subtitle = " song";
			} 
			viewHolder.mFolderCount.setText(mDataSet.get(position).getCount() + subtitle);
			
			// Holders are recycled, so the previous folder's thumbnails are removed first;
			// otherwise they would pile up under the new ones.
			viewHolder.mGridLayout.removeAllViews();
			
			// Fewer than three thumbnails are stacked in one column, three or more use two
			// columns, which GridLayoutListener turns into half-width children.
			if (mDataSet.get(position).getThumbs().size() < 3) {
				viewHolder.mGridLayout.setColumnCount(1);
			} else {
				viewHolder.mGridLayout.setColumnCount(2);
			}
			
			for (String thumb:mDataSet.get(position).getThumbs()) {
				// One grid item per thumbnail path; Picasso shows the small no-cover image both
				// while loading and if loading fails.
				View v = LayoutInflater.from(viewHolder.mGridLayout.getContext()).inflate(R.layout.grid_item, viewHolder.mGridLayout, false);
				viewHolder.mGridLayout.addView(v);
				ImageView cover = (ImageView) v.findViewById(R.id.genre_thumb);
				Picasso.with(getActivity()).load(thumb).placeholder(R.drawable.no_cover_small).error(R.drawable.no_cover_small).into(cover);
			}
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Folder tiles reuse the genre list item layout, which is why the holder looks up
			// genre ids.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.genres_list_item, parent, false);
			ViewHolder vh = new ViewHolder(v);
			return vh;
		}

		
	}

}
