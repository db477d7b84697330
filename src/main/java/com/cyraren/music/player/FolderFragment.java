/*
 * Lists the songs found in one folder. onCreateView loads them first and sets the activity's
 * action bar up as a nested screen whose navigation icon sends a back key press. It then shows the
 * list in a single-column grid through SongListAdapter. An empty result also reveals an error
 * container with a back button. Scrolling moves the activity's toolbar container and this layout's
 * coloured background through ToolbarHidingOnScrollListener.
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

import com.cyraren.music.player.data.DataHandler;
import com.cyraren.music.player.data.Folder;
import com.cyraren.music.player.data.Song;

import java.util.List;

public class FolderFragment extends Fragment {

    /**
     * Folder given to the constructor; it supplies the song query and the action bar title.
     */
    private Folder mFolder;
    private List<Song> mDataSet;
    private SongListAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    private ExtendedRecyclerView mRecyclerView;

    public FolderFragment(Folder folder) {
        mFolder = folder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loaded before anything else because both the empty check and the adapter read it.
        mDataSet = DataHandler.getSongsByFolder(getActivity().getContentResolver(), mFolder);
        ((MainActivity) getActivity()).getDrawer().getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mFolder.getName());
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setLogo(null);
        final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation icon acts like the back key
                getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                // Sending the up event after the down event gives the activity a complete back key
                // press.
                getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
        View view = inflater.inflate(R.layout.tab_layout, container, false);
        mRecyclerView = (ExtendedRecyclerView) view.findViewById(R.id.recyclerview);

        // On no songs the error container is revealed; the list still gets its adapter below, just
        // with zero rows.
        if (mDataSet.size() == 0) {
            View errorContainer = view.findViewById(R.id.error_container);
            errorContainer.setVisibility(View.VISIBLE);
            TextView errorMessage = (TextView) view.findViewById(R.id.error_massage);
            errorMessage.setText(getResources().getString(R.string.songs_not_found));
            Button backButton = (Button) view.findViewById(R.id.error_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With an empty back stack there is nothing to return to, so the button then
                    // does nothing.
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            });
        }

        // A span count of 1 makes the grid a single-column list.
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new SongListAdapter(getActivity(), mDataSet);
        mRecyclerView.setAdapter(mAdapter);

        View coloredBackgroundView = view.findViewById(R.id.colored_background_view);
        View toolbarContainer = getActivity().findViewById(R.id.toolbar_container);
        // The same activity toolbar fills two of the listener's arguments, next to the container
        // it moves and this layout's coloured background.
        mRecyclerView.setOnScrollListener(new ToolbarHidingOnScrollListener(toolbarContainer, toolbar, toolbar, coloredBackgroundView));
        return view;
    }

}
