/*
 * Lists every playlist as a grid of cards, each with its name, a song count and its cover
 * thumbnails. onCreateView puts the activity's shared toolbar back into its drawer state, hides
 * the tab strip, loads all playlists once into mDataSet and attaches PlaylistsAdapter, which reads
 * that same list. Tapping a card replaces the fragment container with a PlaylistFragment for that
 * playlist and adds the transaction to the back stack. The card's popup menu plays, renames or
 * deletes the playlist. onConfigurationChanged re-sets columns and side padding on the layout
 * manager created in onCreateView.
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
import com.cyraren.music.player.data.Playlist;
import com.cyraren.music.player.data.Song;
import com.mikepenz.materialdrawer.Drawer;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PlaylistsFragment extends Fragment {

    private SlidingTabLayout mSlidingTabLayout;
    private PlaylistsAdapter mAdapter;
    private View mToolbarContainer;
    private ExtendedRecyclerView mRecyclerView;
    /**
     * The adapter's only data: filled in onCreateView, read by position when binding, and shrunk
     * in place when a delete succeeds.
     */
    private List<Playlist> mDataSet;
    /**
     * Kept so onConfigurationChanged can change the column count on the same manager.
     */
    private GridLayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Final so the navigation click listener below can capture it.
        final Drawer drawer = ((MainActivity) getActivity()).getDrawer();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Turns the drawer indicator back on, since PlaylistFragment turns it off while it is
        // shown.
        drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.drawer_item_playlists);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // Replaces the back-key listener PlaylistFragment sets on the shared toolbar, so the icon
        // opens the drawer again.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer();
            }
        });

        View view = inflater.inflate(R.layout.tab_layout, container, false);

        mToolbarContainer = getActivity().findViewById(R.id.toolbar_container);
        // The container is reset here (background colour, any running animation cleared, slid back
        // to translationY 0) so the toolbar shows in full even if it was left offset or
        // mid-animation.
        mToolbarContainer.setBackgroundResource(R.color.primary_color);
        mToolbarContainer.clearAnimation();
        mToolbarContainer.animate().translationY(0).start();
        mSlidingTabLayout = (SlidingTabLayout) getActivity().findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setVisibility(View.GONE);

        mDataSet = DataHandler.getAllPlaylists(getActivity().getContentResolver());

        // An empty result shows the error container with the playlists-not-found message; the grid
        // below is still set up with no items.
        if (mDataSet.size() == 0) {
            view.findViewById(R.id.error_container).setVisibility(View.VISIBLE);
            TextView errorMessage = (TextView) view.findViewById(R.id.error_massage);
            errorMessage.setText(getResources().getString(R.string.playlists_not_found));
        }

        // For recyclerView
        mRecyclerView = (ExtendedRecyclerView) view.findViewById(R.id.recyclerview);

        // Landscape gets one more column than portrait, tablets one more than phones
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The isTablet resource chooses between the counts, so a phone gets 2 or 3 columns and
            // a tablet 3 or 4.
            if (getResources().getBoolean(R.bool.isTablet))
                mLayoutManager = new GridLayoutManager(getActivity(), 4);
            else
                mLayoutManager = new GridLayoutManager(getActivity(), 3);
        } else {
            if (getResources().getBoolean(R.bool.isTablet))
                mLayoutManager = new GridLayoutManager(getActivity(), 3);
            else
                mLayoutManager = new GridLayoutManager(getActivity(), 2);
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new PlaylistsAdapter();
        mRecyclerView.setAdapter(mAdapter);

        View coloredBackgroundView = view.findViewById(R.id.colored_background_view);
        mRecyclerView.setOnScrollListener(new ToolbarHidingOnScrollListener(mToolbarContainer, toolbar, toolbar, coloredBackgroundView));

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Top and bottom padding stay as they are; only columns and side padding change.
        int paddingTop = mRecyclerView.getPaddingTop();
        int paddingBottom = mRecyclerView.getPaddingBottom();
        int paddingSide;

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Same column table as onCreateView, so the two must be kept in step.
            if (getResources().getBoolean(R.bool.isTablet))
                mLayoutManager.setSpanCount(4);
            else
                mLayoutManager.setSpanCount(3);
            // Landscape takes side padding from the horizontal margin, portrait from the vertical
            // one.
            paddingSide = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        } else {
            if (getResources().getBoolean(R.bool.isTablet))
                mLayoutManager.setSpanCount(3);
            else
                mLayoutManager.setSpanCount(2);
            paddingSide = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        }
        mRecyclerView.setPadding(paddingSide, paddingTop, paddingSide, paddingBottom);
        // Requests a new layout so the changed span count and padding are applied.
        mLayoutManager.requestLayout();
    }

    /**
     * A non-static inner class, so it reads the fragment's mDataSet and calls getActivity()
     * directly; adapter positions are indices into that list.
     */
    private class PlaylistsAdapter extends RecyclerView.Adapter<PlaylistsAdapter.ViewHolder> {

        @Override
        public PlaylistsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Cards use the genres_list_item layout, which is why ViewHolder looks up genre_* view
            // ids.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.genres_list_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(itemView);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(PlaylistsAdapter.ViewHolder viewHolder, int position) {
            viewHolder.mPlaylistName.setText(mDataSet.get(position).getName());

            // Only a count of exactly 1 uses the singular, e.g. "0 songs", "1 song", "5 songs".
            String songWord = " songs";
            if (mDataSet.get(position).getCount() == 1)
                songWord = " song";
            viewHolder.mPlaylistCount.setText(String.valueOf(mDataSet.get(position).getCount()) + songWord);
            // Holders are recycled, so the previous playlist's thumbnail cells are removed before
            // this one's are added.
            viewHolder.mGridLayout.removeAllViews();

            // Fewer than 3 thumbnails stack in one column; 3 or more use two columns, so 4
            // thumbnails form two rows of two.
            if (mDataSet.get(position).getThumbs().size() < 3)
                viewHolder.mGridLayout.setColumnCount(1);
            else
                viewHolder.mGridLayout.setColumnCount(2);

            for (String thumb : mDataSet.get(position).getThumbs()) {
                View view = LayoutInflater.from(viewHolder.mGridLayout.getContext()).inflate(R.layout.grid_item, viewHolder.mGridLayout, false);
                viewHolder.mGridLayout.addView(view);
                ImageView thumbView = (ImageView) view.findViewById(R.id.genre_thumb);
                // Each thumbnail string is loaded by Picasso, with no_cover_small shown while it
                // loads and if the load fails.
                Picasso.with(getActivity()).load(thumb).placeholder(R.drawable.no_cover_small).error(R.drawable.no_cover_small).into(thumbView);
            }

            // A playlist with no thumbnails still gets one cell showing no_cover_small, so the
            // grid is never left empty.
            if (viewHolder.mGridLayout.getChildCount() == 0) {
                View view = LayoutInflater.from(viewHolder.mGridLayout.getContext()).inflate(R.layout.grid_item, viewHolder.mGridLayout, false);
                viewHolder.mGridLayout.addView(view);
                ImageView thumbView = (ImageView) view.findViewById(R.id.genre_thumb);
                Picasso.with(getActivity()).load(R.drawable.no_cover_small).placeholder(R.drawable.no_cover_small).error(R.drawable.no_cover_small).into(thumbView);
            }
        }

        @Override
        public int getItemCount() {
            // Read straight from mDataSet, so the count drops as soon as a delete removes an
            // entry.
            return mDataSet.size();
        }

        /**
         * Card clicks and overflow-icon clicks both arrive in onClick, which tells them apart by
         * view id; the same holder also receives the popup's menu choices.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

            private TextView mPlaylistCount;
            private TextView mPlaylistName;
            private ImageView mPopupMenu;
            private GridLayout mGridLayout;

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                mPlaylistCount = (TextView) itemView.findViewById(R.id.genre_count);
                mPlaylistName = (TextView) itemView.findViewById(R.id.genre_name);
                mPopupMenu = (ImageView) itemView.findViewById(R.id.popup_menu);
                mGridLayout = (GridLayout) itemView.findViewById(R.id.album_covers_grid);
                // The layout listener is added once per holder, in the constructor, not on each
                // bind.
                mGridLayout.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener(mGridLayout, 0, false));
                mPopupMenu.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Only the popup_menu icon opens the menu; any other click comes from the card
                // itself.
                if (v.getId() == R.id.popup_menu) {
                    PopupMenu popup = new PopupMenu(getActivity(), v);
                    // This view holder implements OnMenuItemClickListener
                    popup.inflate(R.menu.playlist_item_actions);
                    popup.setOnMenuItemClickListener(this);
                    popup.show();
                } else {
                    // getAdapterPosition maps the tapped holder to its current playlist, and the
                    // back stack entry lets back return to this list.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new PlaylistFragment(mDataSet.get(getAdapterPosition()))).addToBackStack(null).commit();
                }
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.playlist_play:
                        final MainActivity mainActivity = (MainActivity) getActivity();
                        MusicService musicService = mainActivity.getMusicService();
                        // Songs are loaded fresh here from the playlist, not taken from the count
                        // shown on the card.
                        List<Song> songs = DataHandler.getSongsByPlaylist(getActivity().getContentResolver(), mDataSet.get(getAdapterPosition()));
                        // Without a service, or for an empty playlist, the action does nothing.
                        if (musicService != null && !songs.isEmpty()) {
                            // Starts playback of the whole list from index 0, its first song.
                            musicService.play(songs, 0);
                        }
                        return true;
                    case R.id.playlist_rename:
                        // The dialog receives the same Playlist object held in mDataSet and does
                        // the rename itself.
                        new RenamePlaylistDialog(mDataSet.get(getAdapterPosition())).show((AppCompatActivity) getActivity());
                        return true;
                    case R.id.playlist_delete:
                        // The card is removed and the grid refreshed only when DataHandler reports
                        // success; on failure the list is left as it was.
                        if (DataHandler.removePlaylist(getActivity().getContentResolver(), mDataSet.get(getAdapterPosition()))) {
                            // getAdapterPosition is read again here; it is the card's current
                            // index in mDataSet, the same index the delete used.
                            mDataSet.remove(getAdapterPosition());
                            notifyDataSetChanged();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        }
    }
}
