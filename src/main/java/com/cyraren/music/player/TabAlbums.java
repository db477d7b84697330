/*
 * Shows a list of albums in a grid whose column count depends on orientation and on whether the
 * device counts as a tablet. Tapping a cell opens the album, and its overflow menu offers playback
 * and navigation actions. The album list arrives through the constructor and is read directly by
 * the inner adapter, so adapter positions map one-to-one to list indices. onCreateView inflates
 * the layout, shows an error panel when the list is empty, picks the span count, and attaches the
 * adapter plus a scroll listener tied to the activity's toolbar. onConfigurationChanged recomputes
 * the span count and side padding for the new orientation.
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

import com.cyraren.music.player.data.Album;
import com.cyraren.music.player.data.DataHandler;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TabAlbums extends Fragment {

    /**
     * Albums to show. The adapter, the click handlers and the empty check all use this same list.
     */
    private List<Album> mDataSet;

    /**
     * Kept as a field so onConfigurationChanged can change its span count in place.
     */
    private GridLayoutManager mLayoutManager;
    private AlbumsAdapter mAdapter;
    private ExtendedRecyclerView mRecyclerView;

    public TabAlbums(List<Album> albums) {

        mDataSet = albums;

    }

    /**
     * Reads the enclosing fragment's mDataSet. There is no header row, so each adapter position
     * equals its list index.
     */
    private class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.ViewHolder>{

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

            private ImageView mAlbumCover;
            private TextView mAlbumName;
            private TextView mAlbumArtist;
            private ImageView mPopupMenu;

            public ViewHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(this);

                mAlbumCover = (ImageView) itemView.findViewById(R.id.album_cover);
                mAlbumName = (TextView) itemView.findViewById(R.id.album_name);
                mAlbumArtist = (TextView) itemView.findViewById(R.id.album_artist);
                mPopupMenu = (ImageView) itemView.findViewById(R.id.popup_menu);

                mPopupMenu.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {

                // The overflow icon and the whole cell share this listener; the view id decides
                // between opening the popup and opening the album.
                if (v.getId() == R.id.popup_menu) {
                    PopupMenu popup = new PopupMenu(TabAlbums.this.getActivity(), v);
                    popup.inflate(R.menu.album_item_actions);
                    popup.setOnMenuItemClickListener(this);
                    popup.show();
                } else {
                    // Replaces the main container with the album's page. The back stack entry lets
                    // back return to this grid.
                    TabAlbums.this.getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, new AlbumFragment(mDataSet.get(this.getAdapterPosition())))
                        .addToBackStack(null)
                        .commit();
                }

            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The cast requires the host activity to be a MainActivity. The service may be
                // null, and then the queue actions are consumed without effect.
                MainActivity mainActivity = (MainActivity) TabAlbums.this.getActivity();
                MusicService musicService = mainActivity.getMusicService();

                switch (item.getItemId()) {

                    case R.id.album_shuffle: {
                        // Without a service the queue actions do nothing.
                        if (musicService != null) {
                            // Each action re-queries the album's songs from the content resolver
                            // at tap time rather than reusing an earlier result.
                            musicService.shuffle(DataHandler.getSongsByAlbum(TabAlbums.this.getActivity().getContentResolver(), mDataSet.get(this.getAdapterPosition())));
                        }
                        return true;
                    }
                    case R.id.album_play_next: {
                        if (musicService != null) {
                            musicService.playNext(DataHandler.getSongsByAlbum(TabAlbums.this.getActivity().getContentResolver(), mDataSet.get(this.getAdapterPosition())));
                        }
                        return true;
                    }
                    case R.id.album_add_to_queue: {
                        if (musicService != null) {
                            musicService.addToQueue(DataHandler.getSongsByAlbum(TabAlbums.this.getActivity().getContentResolver(), mDataSet.get(this.getAdapterPosition())));
                        }
                        return true;
                    }
                    case R.id.album_go_to_artist: {
                        // Finds the artist by the album's artist name and opens that artist's page
                        // with a back stack entry.
                        TabAlbums.this.getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container,
                                new ArtistFragment(DataHandler.getArtistByName(TabAlbums.this.getActivity().getContentResolver(), mDataSet.get(this.getAdapterPosition()).getArtist())))
                            .addToBackStack(null)
                            .commit();
                        return true;
                    }

                }

                // Menu ids not listed above are left unhandled.
                return false;
            }

        }

        public AlbumsAdapter() {}

        @Override
        public int getItemCount() {

            return mDataSet.size();

        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {

            viewHolder.mAlbumName.setText(mDataSet.get(position).getAlbum());
            viewHolder.mAlbumArtist.setText(mDataSet.get(position).getArtist());
            Picasso.with(TabAlbums.this.getActivity()).load(mDataSet.get(position).getAlbumArt())
                .placeholder(R.drawable.no_cover_small).error(R.drawable.no_cover_small).into(viewHolder.mAlbumCover);

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.albums_list_item, parent, false);

            ViewHolder viewHolder = new ViewHolder(itemView);
            return viewHolder;

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View albumsFragmentView = inflater.inflate(R.layout.tab_layout, container, false);

        mRecyclerView = (ExtendedRecyclerView) albumsFragmentView.findViewById(R.id.recyclerview);

        // For an empty result, an error panel with a not-found message is shown. The grid below
        // still gets an adapter, which then has zero items.
        if (mDataSet.size() == 0) {
            View errorContainer = albumsFragmentView.findViewById(R.id.error_container);
            errorContainer.setVisibility(View.VISIBLE);

            TextView errorMessage = (TextView) albumsFragmentView.findViewById(R.id.error_massage);
            errorMessage.setText(getResources().getString(R.string.albums_not_found));

            final Button backButton = (Button) albumsFragmentView.findViewById(R.id.error_button);
            // The back button is wired only when there is something to pop, and hidden otherwise.
            // The click re-checks the count because the stack may have changed since the view was
            // built.
            if (this.getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TabAlbums.this.getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            TabAlbums.this.getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                });
            } else {
                backButton.setVisibility(View.GONE);
            }
        }


        // Columns: in landscape, 4 on a tablet and 3 on a phone; in portrait, 3 on a tablet and 2
        // on a phone.
        if (this.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getResources().getBoolean(R.bool.isTablet))
                mLayoutManager = new GridLayoutManager(this.getActivity(), 4);
            else
                mLayoutManager = new GridLayoutManager(this.getActivity(), 3);
        }
        else {
            if (getResources().getBoolean(R.bool.isTablet))
                mLayoutManager = new GridLayoutManager(this.getActivity(), 3);
            else
                mLayoutManager = new GridLayoutManager(this.getActivity(), 2);
        }

        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new AlbumsAdapter();
        mRecyclerView.setAdapter(mAdapter);

        View coloredBackgroundView = albumsFragmentView.findViewById(R.id.colored_background_view);
        // toolbar_container and toolbar come from the activity's layout, while the colored
        // background view comes from this fragment. The same toolbar view fills two of the
        // listener's parameters.
        View toolbarContainer = this.getActivity().findViewById(R.id.toolbar_container);
        View toolbar = this.getActivity().findViewById(R.id.toolbar);

        mRecyclerView.setOnScrollListener(
            new ToolbarHidingOnScrollListener(toolbarContainer, toolbar, toolbar, coloredBackgroundView)
        );

        return albumsFragmentView;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Top and bottom padding are kept as they are; only the left and right edges change.
        int paddingTop = mRecyclerView.getPaddingTop();
        int paddingBottom = mRecyclerView.getPaddingBottom();
        int paddingEdge;

        // These span counts mirror onCreateView, so a rotation yields the same grid a fresh layout
        // would.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getResources().getBoolean(R.bool.isTablet))
                mLayoutManager.setSpanCount(4);
            else
                mLayoutManager.setSpanCount(3);

            // Landscape uses activity_horizontal_margin as the side padding, and portrait uses
            // activity_vertical_margin.
            paddingEdge = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        }
        else {
            if (getResources().getBoolean(R.bool.isTablet))
                mLayoutManager.setSpanCount(3);
            else
                mLayoutManager.setSpanCount(2);

            paddingEdge = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        }

        mRecyclerView.setPadding(paddingEdge, paddingTop, paddingEdge, paddingBottom);

        // Asks for a new layout pass so the changed span count and padding take effect.
        mLayoutManager.requestLayout();
    }
}
