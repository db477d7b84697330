/*
 * Shows one album and its tracks. onCreateView sets the host activity's action bar up as a nested
 * screen, loads the album's songs into mDataSet and fills the header text and cover. It then
 * attaches an inner adapter whose rows read that same list. The header play button and row taps
 * pass mDataSet and a start index to the activity's MusicService, but only when that service is
 * non-null. Each header layout change sets the list's top padding and the play button's margin,
 * and landscape also adds an artist thumbnail. On a configuration change the fragment pops itself
 * and pushes a fresh instance for the same album.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyraren.music.player.data.Album;
import com.cyraren.music.player.data.DataHandler;
import com.cyraren.music.player.data.Song;
import com.cyraren.music.player.utils.ArtistThumbGrabber;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AlbumFragment extends Fragment {

    /**
     * Album given to the constructor; it supplies the title, header texts, cover and song query,
     * and is handed on to the replacement fragment in onConfigurationChanged.
     */
    private Album mAlbum;
    /**
     * Loaded once in onCreateView and never refreshed; the adapter, the play button and every row
     * menu index into this list by adapter position.
     */
    private List<Song> mDataSet;
    private AlbumSongsAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    private ExtendedRecyclerView mRecyclerView;
    private ImageView mAlbumCover;
    private View mToolbarContainer;
    /**
     * Album header; its height becomes the list's top padding and it is one of the views the
     * scroll listener moves.
     */
    private View header;
    private ImageButton mAlbumPlayButton;
    private TextView mAlbumName;
    private TextView mAlbumArtist;
    private TextView mAlbumSongsCount;
    private SlidingTabLayout mSlidingTabLayout;

    public AlbumFragment(Album album) {
        mAlbum = album;
    }

    /**
     * Builds the view and rewires the activity's shared toolbar: the drawer indicator is turned
     * off and the up arrow shown, so the navigation icon acts as back (see the listener below).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).getDrawer().getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mAlbum.getAlbum());
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setLogo(null);
        final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation icon acts like the back key
                getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                // The up event follows the down event so the activity receives a complete back key
                // press.
                getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
        // A toolbar container left shifted by an earlier hiding animation has that animation
        // cleared and is slid back to translation 0, so the toolbar is fully visible when the
        // album opens.
        mToolbarContainer = getActivity().findViewById(R.id.toolbar_container);
        mToolbarContainer.clearAnimation();
        mToolbarContainer.animate().translationY(0).start();
        final View view = inflater.inflate(R.layout.album_fragment, container, false);
        // Must run before the adapter is set, because getItemCount reads mDataSet straight away.
        mDataSet = DataHandler.getSongsByAlbum(getActivity().getContentResolver(), mAlbum);
        mSlidingTabLayout = (SlidingTabLayout) getActivity().findViewById(R.id.sliding_tabs);
        // The activity's tab strip stays hidden while this screen is shown.
        mSlidingTabLayout.setVisibility(View.GONE);
        header = view.findViewById(R.id.album_header);
        mAlbumName = (TextView) view.findViewById(R.id.album_name);
        mAlbumArtist = (TextView) view.findViewById(R.id.album_artist);
        mAlbumSongsCount = (TextView) view.findViewById(R.id.album_songs_count);
        mAlbumName.setText(mAlbum.getAlbum());
        mAlbumArtist.setText(mAlbum.getArtist());
        // Singular only for exactly one: 1 gives "1 song", while 0 or 12 give "0 songs" and "12
        // songs".
        String songStringAppend = " songs";
        if (mAlbum.getSongsCount() == 1) {
            songStringAppend = " song";
        }
        mAlbumSongsCount.setText(mAlbum.getSongsCount() + songStringAppend);
        mRecyclerView = (ExtendedRecyclerView) view.findViewById(R.id.recyclerview);
        // A span count of 1 makes the grid a single-column list.
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new AlbumSongsAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAlbumCover = (ImageView) view.findViewById(R.id.album_cover);
        // The placeholder shows while the art loads, and the same drawable stays if loading fails.
        Picasso.with(getActivity())
                .load(mAlbum.getAlbumArt())
                .placeholder(R.drawable.no_cover_big)
                .error(R.drawable.no_cover_big)
                .into(mAlbumCover);

        View toolbarContainer = getActivity().findViewById(R.id.toolbar_container);
        mAlbumPlayButton = (ImageButton) view.findViewById(R.id.album_play_button);
        mAlbumPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                MusicService musicService = mainActivity.getMusicService();
                if (musicService != null) {
                    // Index 0 starts playback at the album's first track; if the service is not
                    // yet available, the tap does nothing.
                    musicService.play(mDataSet, 0);
                }
            }
        });

        // Portrait moves the header, the toolbar container and the play button on scroll;
        // landscape also moves the artist thumbnail.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mRecyclerView.setOnScrollListener(new HeaderHidingOnScrollListener(header, toolbarContainer, mAlbumPlayButton));
        } else {
            ImageView artistThumbView = (ImageView) view.findViewById(R.id.album_artist_thumb);
            mRecyclerView.setOnScrollListener(new HeaderHidingOnScrollListener(header, toolbarContainer, artistThumbView, mAlbumPlayButton));
            // Built only for its side effect of filling artistThumbView; the object is not kept.
            new ArtistThumbGrabber(getActivity(),
                    ((MainActivity) getActivity()).getRequestQueue(), mAlbum.getArtist(), artistThumbView);
        }

        // Runs on every header layout change, so the padding and button position follow any header
        // resize.
        header.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Top padding equal to the header height puts the first row just below the header
                // instead of under it.
                mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), header.getHeight(), mRecyclerView.getPaddingRight(), 0);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mAlbumPlayButton.getLayoutParams();
                    // This centres the button on the cover's bottom edge; with a 600 px cover and
                    // a 112 px button, the top margin is 600 - 56 = 544.
                    lp.topMargin = mAlbumCover.getMeasuredHeight() - mAlbumPlayButton.getMeasuredHeight() / 2;
                    mAlbumPlayButton.setLayoutParams(lp);
                } else {
                    View albumHeaderTitle = view.findViewById(R.id.album_header_title);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mAlbumPlayButton.getLayoutParams();
                    // This centres the button on the top edge of the title block; with a 400 px
                    // header, a 150 px title and a 112 px button, the margin is 400 - 150 - 56 =
                    // 194.
                    lp.topMargin = header.getMeasuredHeight() - albumHeaderTitle.getMeasuredHeight() - mAlbumPlayButton.getMeasuredHeight() / 2;
                    mAlbumPlayButton.setLayoutParams(lp);
                }
            }
        });

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recreate the fragment so the layout for the new orientation is used
        getActivity().getSupportFragmentManager().popBackStack();
        // The new instance inflates the layout for the new orientation; the "album" back-stack
        // entry means back still leaves the album screen.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new AlbumFragment(mAlbum))
                .addToBackStack("album")
                .commit();
    }

    /**
     * Adapter over the fragment's mDataSet; it has no data of its own and needs no change
     * notifications, since the list is loaded once.
     */
    private class AlbumSongsAdapter extends RecyclerView.Adapter<AlbumSongsAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            // Numbering starts at 1, so position 0 shows "1".
            viewHolder.mSongNumber.setText(String.valueOf(position + 1));
            viewHolder.mSongTitle.setText(mDataSet.get(position).getTitle());
            viewHolder.mSongDuration.setText(mDataSet.get(position).getDurationString());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.album_songs_list_item, viewGroup, false);

            ViewHolder viewHolder = new ViewHolder(itemView);


            return viewHolder;
        }

        /**
         * One onClick serves both the whole row and the overflow icon, told apart by view id; the
         * popup menu calls back into onMenuItemClick on this same holder.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
            private TextView mSongNumber;
            private TextView mSongTitle;
            private TextView mSongDuration;
            private ImageView mPopupMenu;

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                mSongNumber = (TextView) itemView.findViewById(R.id.album_song_number);
                mSongTitle = (TextView) itemView.findViewById(R.id.album_song_title);
                mSongDuration = (TextView) itemView.findViewById(R.id.album_song_duration);
                mPopupMenu = (ImageView) itemView.findViewById(R.id.popup_menu);
                mPopupMenu.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The overflow icon opens the per-song menu; a tap anywhere else on the row starts
                // playback.
                if (v.getId() == R.id.popup_menu) {
                    PopupMenu popup = new PopupMenu(getActivity(), v);

                    popup.inflate(R.menu.album_song_item_actions);

                    popup.setOnMenuItemClickListener(this);

                    popup.show();
                } else {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    MusicService musicService = mainActivity.getMusicService();
                    if (musicService != null) {
                        // Passes the whole album list with this row's position, for example 2 for
                        // the third row.
                        musicService.play(mDataSet, getAdapterPosition());
                    }
                }
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The service is looked up once for all cases and may be null; only the queue
                // actions check it.
                MainActivity mainActivity = (MainActivity) getActivity();
                MusicService musicService = mainActivity.getMusicService();
                switch (item.getItemId()) {

                    case R.id.album_song_shuffle:
                        // Shuffles the whole album, whichever row's menu was opened. Without a
                        // service the queue actions do nothing, as a tap on a row does.
                        if (musicService != null) {
                            musicService.shuffle(mDataSet);
                        }
                        return true;

                    case R.id.album_song_play_next:
                        if (musicService != null) {
                            // The song is taken by the holder's current adapter position, so it is
                            // the song this row is bound to when the menu item is picked.
                            musicService.playNext(mDataSet.get(getAdapterPosition()));
                        }
                        return true;

                    case R.id.album_song_add_to_queue:
                        if (musicService != null) {
                            musicService.addToQueue(mDataSet.get(getAdapterPosition()));
                        }
                        return true;

                    case R.id.album_song_add_to_playlist:
                        // The playlist dialog receives only this row's song.
                        SelectPlaylistDialog selectPlaylistDialog = new SelectPlaylistDialog(mDataSet.get(getAdapterPosition()));
                        selectPlaylistDialog.show((AppCompatActivity) getActivity());
                        return true;

                    case R.id.album_song_go_to_artist:
                        // Resolves the artist from the song's artist name through the content
                        // resolver; the back-stack entry lets back return to the album.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_container, new ArtistFragment(DataHandler.getArtistByName(getActivity().getContentResolver(), mDataSet.get(getAdapterPosition()).getArtist())))
                                .addToBackStack(null)
                                .commit();
                        return true;
                    default:
                        // Unknown item ids return false, so the event is not marked as handled.
                        return false;
                }
            }
        }

    }

}
