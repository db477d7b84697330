/*
 * Feeds a RecyclerView with a "shuffle all" header row followed by one row per song from the
 * supplied list. Adapter position 0 is the header and position p > 0 shows song p - 1, so every
 * lookup into the list subtracts one. Tapping a song asks the activity's MusicService to play the
 * whole list from that song, and tapping the header shuffles the list. Each song row also has an
 * overflow menu with queue, playlist and navigation actions. mActivity is cast to MainActivity for
 * the service and to AppCompatActivity for dialogs and fragment transactions, so the host must be
 * both.
 */
package com.cyraren.music.player;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyraren.music.player.data.Album;
import com.cyraren.music.player.data.DataHandler;
import com.cyraren.music.player.data.Song;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Songs shown below the header. The same list object is handed to MusicService for play and
     * shuffle.
     */
    private List<Song> mDataSet;
    private Activity mActivity;

    /**
     * Holder for song rows. It handles a tap on the row and a tap on its overflow icon, which
     * onClick tells apart by view id.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        private ImageView mAlbumCover;
        private TextView mSongTitle;
        private TextView mSongArtist;
        private ImageView mPopupMenu;

        public ViewHolder(View itemView) {

            super(itemView);

            itemView.setOnClickListener(this);

            mAlbumCover = (ImageView) itemView.findViewById(R.id.song_album_cover);
            mSongTitle = (TextView) itemView.findViewById(R.id.song_title);
            mSongArtist = (TextView) itemView.findViewById(R.id.song_artist);

            mPopupMenu = (ImageView) itemView.findViewById(R.id.popup_menu);
            mPopupMenu.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.popup_menu) {
                PopupMenu popup = new PopupMenu(mActivity, v);
                popup.inflate(R.menu.song_item_actions);
                popup.setOnMenuItemClickListener(this);
                popup.show();
            } else {
                MusicService player = ((MainActivity) mActivity).getMusicService();
                if (player != null) {
                    // Passes the full list plus the tapped index; for example, the row at adapter
                    // position 3 starts playback at song index 2. Nothing happens while the
                    // service is unavailable.
                    player.play(mDataSet, this.getAdapterPosition() - 1);
                }

            }

        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            MusicService player = ((MainActivity) mActivity).getMusicService();

            switch (item.getItemId()) {
                case R.id.song_play_next: {
                    // Without a service the queue actions do nothing, as a tap on a song does.
                    if (player != null) {
                        player.playNext(mDataSet.get(this.getAdapterPosition() - 1));
                    }
                    return true;
                }
                case R.id.song_add_to_queue: {
                    if (player != null) {
                        player.addToQueue(mDataSet.get(this.getAdapterPosition() - 1));
                    }
                    return true;
                }
                case R.id.song_add_to_playlist: {
                    // Opens the playlist picker with just this one song.
                    new SelectPlaylistDialog(mDataSet.get(this.getAdapterPosition() - 1)).show((AppCompatActivity) mActivity);
                    return true;
                }
                // Looks the artist up by the song's artist name, then replaces the main container
                // with that artist's page. The back stack entry lets back return to this list.
                case R.id.song_go_to_artist: {
                    ((AppCompatActivity) mActivity).getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, new ArtistFragment(DataHandler.getArtistByName(mActivity.getContentResolver(), mDataSet.get(this.getAdapterPosition() - 1).getArtist())))
                        .addToBackStack(null)
                        .commit();
                    return true;
                }
                case R.id.song_go_to_album: {
                    // The album lookup can yield null; in that case the menu item is consumed
                    // without navigating anywhere.
                    Album album = DataHandler.getAlbumById(mActivity.getContentResolver(), mDataSet.get(this.getAdapterPosition() - 1).getAlbumId());
                    if (album != null) {
                        ((AppCompatActivity) mActivity).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, new AlbumFragment(album))
                            .addToBackStack(null)
                            .commit();
                    }
                    return true;
                }
            }

            // Menu ids not listed above are left unhandled.
            return false;

        }

    }

    /**
     * Holder for the header row at position 0; it binds no data.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public HeaderHolder(View itemView) {

            super(itemView);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            MainActivity mainActivity = (MainActivity) mActivity;
            MusicService musicService = mainActivity.getMusicService();
            // The header shuffles the entire list, not only the visible rows. Without a service
            // it does nothing.
            if (musicService != null) {
                musicService.shuffle(mDataSet);
            }

        }

    }

    public SongListAdapter(Activity activity, List<Song> dataSet) {
        mActivity = activity;
        mDataSet = dataSet;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 a song row. onCreateViewHolder picks the layout and
        // holder class from this value.
        switch (position) {
            case 0:
                return 0;
            default:
                return 1;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty song list still shows the header.
        return mDataSet.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        switch (position) {
            // The header has nothing to bind.
            case 0: {

                break;
            }
            default: {
                ViewHolder holder = (ViewHolder) viewHolder;

                holder.mSongTitle.setText(mDataSet.get(position - 1).getTitle());
                holder.mSongArtist.setText(mDataSet.get(position - 1).getArtist());
                // Picasso loads the album art asynchronously and shows the small no-cover drawable
                // while loading and if loading fails.
                Picasso.with(mActivity).load(mDataSet.get(position - 1).getAlbumArt())
                    .placeholder(R.drawable.no_cover_small).error(R.drawable.no_cover_small).into(holder.mAlbumCover);

                break;
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case 0: {
                itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.shuffle_all, parent, false);

                viewHolder = new HeaderHolder(itemView);
                break;
            }
            default: {
                itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.songs_list_item, parent, false);

                viewHolder = new ViewHolder(itemView);
                break;
            }
        }

        return viewHolder;

    }

}
