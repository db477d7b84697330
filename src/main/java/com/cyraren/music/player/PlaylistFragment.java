/*
 * Shows the songs of one playlist as a list, using the playlist passed to the constructor.
 * onCreateView loads the songs through DataHandler and turns the activity's shared toolbar into an
 * up arrow with the playlist name. It then fills the recycler view through SongListAdapter on a
 * grid layout manager. That manager and mRecyclerView are both created in onCreateView, so it must
 * run before onConfigurationChanged, which reuses them to change columns and side padding.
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
import com.cyraren.music.player.data.Playlist;
import com.cyraren.music.player.data.Song;

import java.util.List;

public class PlaylistFragment extends Fragment {

    private Playlist mPlaylist;
    private ExtendedRecyclerView mRecyclerView;
    private SongListAdapter mAdapter;
    /**
     * The same list is handed to SongListAdapter, so an empty result both shows the error
     * container and gives the adapter no rows.
     */
    private List<Song> mDataSet;
    /**
     * Kept in a field so onConfigurationChanged can change the span count on the existing manager
     * instead of replacing it.
     */
    private GridLayoutManager mLayoutManager;

    public PlaylistFragment(Playlist playlist) {
        this.mPlaylist = playlist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Songs are re-read on every view creation, so the list reflects the playlist as it is
        // when the view is built.
        mDataSet = DataHandler.getSongsByPlaylist(getActivity().getContentResolver(), mPlaylist);
        ((MainActivity) getActivity()).getDrawer().getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mPlaylist.getName());
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setLogo(null);

        // The toolbar belongs to the activity, so this listener replaces whatever navigation
        // listener was set before, such as PlaylistsFragment's drawer opener.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A down/up pair of KEYCODE_BACK events sends the arrow tap through the activity's
                // normal back-key handling.
                getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,  KeyEvent.KEYCODE_BACK));
            }
        });

        View view = inflater.inflate(R.layout.tab_layout, container, false);

        mRecyclerView = (ExtendedRecyclerView) view.findViewById(R.id.recyclerview);

        // For an empty playlist the error container, message and button are shown, and the list
        // below is still set up with no rows.
        if (mDataSet.size() == 0) {
            view.findViewById(R.id.error_container).setVisibility(View.VISIBLE);
            TextView errorMessage = (TextView) view.findViewById(R.id.error_massage);
            errorMessage.setText(getResources().getString(R.string.songs_not_found));

            Button backButton = (Button) view.findViewById(R.id.error_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pops only when the back stack has an entry; otherwise the button does
                    // nothing.
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                        getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        }

        // For recyclerView
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Two columns in landscape and one in portrait; onConfigurationChanged applies the
            // same mapping, so the two must change together.
            mLayoutManager = new GridLayoutManager(getActivity(), 2);
        } else {
            mLayoutManager = new GridLayoutManager(getActivity(), 1);
        }
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new SongListAdapter(getActivity(), mDataSet);
        mRecyclerView.setAdapter(mAdapter);

        View coloredBackgroundView = view.findViewById(R.id.colored_background_view);
        View toolbarContainer = getActivity().findViewById(R.id.toolbar_container);
        mRecyclerView.setOnScrollListener(new ToolbarHidingOnScrollListener(toolbarContainer, toolbar, toolbar, coloredBackgroundView));

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Top and bottom padding are kept; only the sides change with orientation.
        int paddingTop = mRecyclerView.getPaddingTop();
        int paddingBottom = mRecyclerView.getPaddingBottom();
        int paddingSide;

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape takes its side padding from the horizontal margin and portrait from the
            // vertical one.
            paddingSide = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
            mLayoutManager.setSpanCount(2);
        } else {
            paddingSide = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
            mLayoutManager.setSpanCount(1);
        }
        mRecyclerView.setPadding(paddingSide, paddingTop, paddingSide, paddingBottom);
        // Requests a new layout so the changed span count and padding take effect.
        mLayoutManager.requestLayout();
    }
}
