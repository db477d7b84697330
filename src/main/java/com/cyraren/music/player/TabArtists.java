/*
 * Shows a caller-supplied list of Artist objects as a grid of cards. When that list is empty, it
 * also reveals an error panel whose button pops the back stack. onCreateView builds the grid,
 * choosing the column count from orientation and the isTablet flag. onConfigurationChanged later
 * changes that same layout manager's span count and side padding, so it relies on onCreateView
 * having run first. The inner adapter reads mDataSet by position on every bind and click. Tapping
 * a card opens an ArtistFragment on the back stack, and the overflow menu sends that artist's
 * songs, fetched through DataHandler, to the activity's MusicService.
 */
package com.cyraren.music.player;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyraren.music.player.data.Artist;
import com.cyraren.music.player.data.DataHandler;
import com.cyraren.music.player.utils.ArtistThumbGrabber;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TabArtists extends Fragment {

	private ExtendedRecyclerView mRecyclerView;
	/**
	 * Created in onCreateView and reused by onConfigurationChanged and by the thumbnail grabber
	 * started in onBindViewHolder.
	 */
	private GridLayoutManager mLayoutManager;
	private ArtistsAdapter mAdapter;
	// data source
	private List<Artist> mDataSet;

	/**
	 * Keeps the caller's list reference itself rather than a copy, so the adapter reads whatever
	 * the list holds at bind time.
	 */
	public TabArtists(List<Artist> artists) {
		this.mDataSet = artists;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// to reuse layout from tabs
		View view = inflater.inflate(R.layout.tab_layout, container, false);
		// instantiate recycler view
		mRecyclerView = (ExtendedRecyclerView) view
				.findViewById(R.id.recyclerview);

		// An empty list still gets a layout manager and adapter below; getItemCount then returns
		// 0, and only the error panel is made visible.
		if (mDataSet.size() == 0) {
			View error_container = view.findViewById(R.id.error_container);
			error_container.setVisibility(View.VISIBLE);
			TextView error_message = (TextView) view
					.findViewById(R.id.error_massage);
			error_message.setText(getResources().getString(
					R.string.artists_not_found));

			Button back_button = (Button) view.findViewById(R.id.error_button);
			// The button is wired only when there is an entry to pop; at the root of the back
			// stack it is hidden instead.
			if (getActivity().getSupportFragmentManager()
					.getBackStackEntryCount() > 0) {
				back_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checked again at click time, because the back stack may have changed
						// after this view was built.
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
		
		// Columns: landscape tablet 4, landscape phone 3, portrait tablet 3, portrait phone 2.
		// These match onConfigurationChanged, so a rotation gives the same grid as a fresh create.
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
		
		// set the recycler view layout manager
		mRecyclerView.setLayoutManager(mLayoutManager);
		// create new instance of artists adapter
		mAdapter = new ArtistsAdapter();
		mRecyclerView.setAdapter(mAdapter);
		// for use with toolbar hiding listener
		View colored_background_view = view.findViewById(R.id.colored_background_view);
		// These views are looked up in the hosting activity rather than this fragment's layout;
		// the toolbar is passed as both the second and third argument.
		View toolbar_container = getActivity().findViewById(R.id.toolbar_container);
		View toolbar = getActivity().findViewById(R.id.toolbar);
		ToolbarHidingOnScrollListener toolbar_hiding_scroll_listener = new ToolbarHidingOnScrollListener(toolbar_container, toolbar, toolbar, colored_background_view);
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
		// 4 artists in 1 row in landscape for tablets
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (getResources().getBoolean(R.bool.isTablet)) {
				mLayoutManager.setSpanCount(4);
			} else {
				mLayoutManager.setSpanCount(3);
			}
			// add lateral padding
			int padding = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
			mRecyclerView.setPadding(padding, padding_top, padding, padding_bottom);
		} else {
			if (getResources().getBoolean(R.bool.isTablet)) {
				mLayoutManager.setSpanCount(3);
			} else {
				mLayoutManager.setSpanCount(2);
			}
			// add lateral padding
			int padding = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
			mRecyclerView.setPadding(padding, padding_top, padding, padding_bottom);
		}	
		// Makes the grid re-measure so the new span count takes effect.
		mLayoutManager.requestLayout();
	}

	// adapter for recycler view
	private class ArtistsAdapter extends
			RecyclerView.Adapter<ArtistsAdapter.ViewHolder> {
		
		/**
		 * A click on the whole card and a click on the menu icon both reach onClick, which tells
		 * them apart by view id.
		 */
		private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

		    private ImageView mArtistThumb;
		    private TextView mArtist;
		    private TextView mNumberOfTracks;
		    private ImageView mPopupMenu;
		    
		    public ViewHolder(View itemView) {
		        super(itemView);
		        itemView.setOnClickListener(this);
		        mArtistThumb = (ImageView)itemView.findViewById(R.id.artist_thumb);
		        mArtist = (TextView)itemView.findViewById(R.id.artist_name);
		        mNumberOfTracks = (TextView)itemView.findViewById(R.id.artist_number_of_tracks);
		        mPopupMenu = (ImageView)itemView.findViewById(R.id.popup_menu);
		        mPopupMenu.setOnClickListener(this);
		    }

		    @Override
		    public void onClick(View v) {
		    	if (v.getId() == R.id.popup_menu) {
		    		PopupMenu popup = new PopupMenu(getActivity(), v);
			        popup.inflate(R.menu.artist_item_actions);
			        popup.setOnMenuItemClickListener(this);
			        popup.show();
		    	} else {
		    		// getAdapterPosition is read at click time, so the opened artist is the one
		    		// this holder currently shows.
		    		getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(
							R.id.fragment_container,
							new ArtistFragment(mDataSet
									.get(getAdapterPosition())))
					.addToBackStack(null).commit();
		    	}
		    }

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The cast requires the host activity to be MainActivity.
				MainActivity mainActivity = (MainActivity)getActivity();
				MusicService musicService = mainActivity.getMusicService();
				boolean handled = false;
				switch (item.getItemId()) {
		        case R.id.artist_shuffle:
		            // Without a service the queue actions do nothing.
		            if (musicService != null) {
		                musicService.shuffle(DataHandler.getSongsByArtist(getActivity().getContentResolver(), mDataSet.get(getAdapterPosition())));
		            }
		            // Reported as handled even when the service is null, so the tap counts as
		            // consumed either way.
		            handled = true;
		            break;
		        case R.id.artist_play_next:
		        	if (musicService != null) {
		        		musicService.playNext(DataHandler.getSongsByArtist(getActivity().getContentResolver(), mDataSet.get(getAdapterPosition())));
		        	}
		        	handled = true;
		            break;
		        case R.id.artist_add_to_queue:
		        	if (musicService != null) {
		        		musicService.addToQueue(DataHandler.getSongsByArtist(getActivity().getContentResolver(), mDataSet.get(getAdapterPosition())));
		        	}
		            handled = true;
		            break;
		        default: break;
				}
				// False only for item ids other than the three actions above.
				return handled;
			}
		    
		}

		// get dataset size
		@Override
		public int getItemCount() {
			return mDataSet.size();
		}

		// called to set individual list item
		@Override
		public void onBindViewHolder(ViewHolder holder, int i) {
			holder.mArtist.setText(mDataSet.get(i).getArtist());
			String tracks = " songs";
			// Only a count of exactly 1 takes the singular; for example, 0 shows "0 songs" and 1
			// shows "1 song".
			if (mDataSet.get(i).getNumberOfTracks() == 1) {
				tracks = " song";
			}
			holder.mNumberOfTracks.setText(mDataSet.get(i).getNumberOfTracks() + tracks);
			// Resetting the image first clears a thumbnail left over from the artist this recycled
			// holder showed before.
			holder.mArtistThumb.setImageResource(android.R.color.transparent);
			holder.mArtistThumb.setImageResource(R.drawable.no_cover_small);
			// In this branch nothing is loaded into the view, so the placeholder stays for this
			// bind; a load still pending for the artist the holder showed before is cancelled.
			if (mDataSet.get(i).getArtistThumbURL() == null) {
				Picasso.with(getActivity()).cancelRequest(holder.mArtistThumb);
				// will download the artist thumbnail in case it hasn't been downloaded yet
				new ArtistThumbGrabber(getActivity(), ((MainActivity) getActivity()).getRequestQueue(), mDataSet.get(i), mLayoutManager, i);
			} else {
				// Picasso shows the placeholder while loading and again on error, and a new
				// request on the same view replaces any earlier one.
				Picasso.with(getActivity())
				.load(mDataSet.get(i).getArtistThumbURL())
				.placeholder(R.drawable.no_cover_small).error(R.drawable.no_cover_small)
				.into(holder.mArtistThumb);
			}
		}

		// create new view
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
			// Inflated with attachToRoot false, because RecyclerView attaches item views itself.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.artists_list_item,
					parent, false);
			ViewHolder vh = new ViewHolder(v);
			return vh;
		}
		
	}

}
