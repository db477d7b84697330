/*
 * Shows a caller-supplied list of Genre objects as a grid of cards, each holding a small mosaic of
 * album covers. When that list is empty, it also reveals an error panel whose button pops the back
 * stack. onCreateView picks the column count from orientation and the isTablet flag, and
 * onConfigurationChanged later resets the span count and side padding on that same layout manager,
 * so it must run after onCreateView. The adapter rebuilds each card's cover grid on every bind. A
 * card tap opens a GenreFragment on the back stack, and the overflow menu passes the genre's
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
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyraren.music.player.data.DataHandler;
import com.cyraren.music.player.data.Genre;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TabGenres extends Fragment {

	private ExtendedRecyclerView mRecyclerView;
	/**
	 * Shared by onCreateView, which creates it, and onConfigurationChanged, which changes its span
	 * count.
	 */
	private GridLayoutManager mLayoutManager;
	private GenresAdapter mAdapter;
	// data source
	private List<Genre> mDataSet;

	/**
	 * Stores the caller's list reference, so later changes to that list show up on the next bind.
	 */
	public TabGenres(List<Genre> genres) {
		this.mDataSet = genres;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// to reuse layout from tabs
		View view = inflater.inflate(R.layout.tab_layout, container, false);
		// instantiate recycler view
		mRecyclerView = (ExtendedRecyclerView) view
				.findViewById(R.id.recyclerview);

		// With no genres, the adapter still attaches and shows no rows; only the error panel is
		// made visible.
		if (mDataSet.size() == 0) {
			View error_container = view.findViewById(R.id.error_container);
			error_container.setVisibility(View.VISIBLE);
			TextView error_message = (TextView) view
					.findViewById(R.id.error_massage);
			error_message.setText(getResources().getString(
					R.string.genres_not_found));

			Button back_button = (Button) view.findViewById(R.id.error_button);
			// The back button is kept only when there is an entry to pop; otherwise it is hidden.
			if (getActivity().getSupportFragmentManager()
					.getBackStackEntryCount() > 0) {
				back_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checked again on click, since the back stack may have changed after the
						// view was created.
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

		// Columns: landscape tablet 4, landscape phone 3, portrait tablet 3, portrait phone 2, the
		// same rule onConfigurationChanged applies.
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
		// create new instance of genres adapter
		mAdapter = new GenresAdapter();
		mRecyclerView.setAdapter(mAdapter);
		// for use with toolbar hiding listener
		View colored_background_view = view
				.findViewById(R.id.colored_background_view);
		// Found in the activity's views rather than this fragment's; the toolbar fills both the
		// second and third listener arguments.
		View toolbar_container = getActivity().findViewById(
				R.id.toolbar_container);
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
		// 4 genres in 1 row in landscape for tablets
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
		// Forces a new layout pass so the changed span count is applied.
		mLayoutManager.requestLayout();
	}

	// adapter for recycler view
	private class GenresAdapter extends
			RecyclerView.Adapter<GenresAdapter.ViewHolder> {

		private class ViewHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener, PopupMenu.OnMenuItemClickListener {

			private GridLayout mGridLayout;
			private TextView mGenreName;
			private TextView mGenreCount;
			private ImageView mPopupMenu;

			public ViewHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);
				mGenreCount = (TextView) itemView
						.findViewById(R.id.genre_count);
				mGenreName = (TextView) itemView.findViewById(R.id.genre_name);
				mPopupMenu = (ImageView) itemView.findViewById(R.id.popup_menu);
				mGridLayout = (GridLayout) itemView
						.findViewById(R.id.album_covers_grid);
				// The listener is registered once per holder, when it is created, so it stays with
				// the same cover grid across every rebind of that holder.
				mGridLayout
						.getViewTreeObserver()
						.addOnGlobalLayoutListener(
								new GridLayoutListener(mGridLayout, 0, false));
				mPopupMenu.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.popup_menu) {
					PopupMenu popup = new PopupMenu(getActivity(), v);
					popup.inflate(R.menu.genre_item_actions);
					popup.setOnMenuItemClickListener(this);
					popup.show();
				} else {
					// getAdapterPosition picks the genre this holder is bound to at the moment of
					// the click.
					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.replace(
									R.id.fragment_container,
									new GenreFragment(mDataSet
											.get(getAdapterPosition())))
							.addToBackStack(null).commit();
				}
			}

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The cast requires the host to be MainActivity; the service it returns may be
				// null and is checked in each case.
				MainActivity mainActivity = (MainActivity) getActivity();
				MusicService musicService = mainActivity.getMusicService();
				boolean handled = false;
				switch (item.getItemId()) {
				case R.id.genre_shuffle:
					if (musicService != null) {
						musicService.shuffle(DataHandler.getSongsByGenre(
								getActivity().getContentResolver(),
								mDataSet.get(getAdapterPosition())));
					}
					// Counted as handled even when there is no service, so the menu tap is
					// consumed.
					handled = true;
					break;
				case R.id.genre_play_next:
					if (musicService != null) {
						musicService.playNext(DataHandler.getSongsByGenre(
								getActivity().getContentResolver(),
								mDataSet.get(getAdapterPosition())));
					}
					handled = true;
					break;
				case R.id.genre_add_to_queue:
					if (musicService != null) {
						musicService.addToQueue(DataHandler.getSongsByGenre(
								getActivity().getContentResolver(),
								mDataSet.get(getAdapterPosition())));
					}
					handled = true;
					break;
				default:
					break;
				}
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
			holder.mGenreName.setText(mDataSet.get(i).getName());
			String songs_count = " songs";
			// Only a count of exactly 1 reads "song"; 0 and 2 both read "songs".
			if (mDataSet.get(i).getCount() == 1) {
				songs_count = " song";
			}
			holder.mGenreCount.setText(mDataSet.get(i).getCount() + songs_count);
			// set grid covers thumbs
			holder.mGridLayout.removeAllViews();
			// Fewer than 3 thumbs gives one column, 3 or more gives two. For example, 2 thumbs
			// stack in one column, while 4 fill two rows of two.
			if (mDataSet.get(i).getThumbs().size() < 3) {
				holder.mGridLayout.setColumnCount(1);
			} else {
				holder.mGridLayout.setColumnCount(2);
			}
			// add a cover for each thumb
			for (String thumb : mDataSet.get(i).getThumbs()) {
				View v = LayoutInflater.from(holder.mGridLayout.getContext())
						.inflate(R.layout.grid_item, holder.mGridLayout, false);
				holder.mGridLayout.addView(v);
				ImageView cover = (ImageView) v
						.findViewById(R.id.genre_thumb);
				Picasso.with(getActivity()).load(thumb)
						.placeholder(R.drawable.no_cover_small)
						.error(R.drawable.no_cover_small).into(cover);
			}
			// default album cover in case the list is empty
			if (holder.mGridLayout.getChildCount() == 0) {
				View v = LayoutInflater.from(holder.mGridLayout.getContext())
						.inflate(R.layout.grid_item, holder.mGridLayout, false);
				holder.mGridLayout.addView(v);
				ImageView cover = (ImageView) v
						.findViewById(R.id.genre_thumb);
				Picasso.with(getActivity()).load(R.drawable.no_cover_small)
						.placeholder(R.drawable.no_cover_small)
						.error(R.drawable.no_cover_small).into(cover);
			}
		}

		// create new view
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
			// attachToRoot is false, because RecyclerView adds the item view itself.
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.genres_list_item, parent, false);
			ViewHolder vh = new ViewHolder(v);
			return vh;
		}

	}

}
