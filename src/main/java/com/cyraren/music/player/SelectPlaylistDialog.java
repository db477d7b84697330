/*
 * Lets the user pick a playlist to receive either a single song or a whole queue, or start
 * creating a new playlist. onCreateDialog loads the playlists into a field that onSelection later
 * indexes, so the dialog must be built before any selection is handled. Choosing an existing
 * playlist adds the content directly; for a queue, the additions run on a background thread. The
 * last item instead hands the same song or queue to CreatePlaylistDialog.
 */
package com.cyraren.music.player;

import android.app.Dialog;
import android.content.ContentResolver;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.cyraren.music.player.data.DataHandler;
import com.cyraren.music.player.data.Playlist;
import com.cyraren.music.player.data.Song;

import java.util.List;

public class SelectPlaylistDialog extends DialogFragment implements MaterialDialog.ListCallbackSingleChoice {

    /**
     * Loaded in onCreateDialog; dialog item i corresponds to playlists.get(i).
     */
    private List<Playlist> playlists;
    /**
     * Only one of mSong and mSongQueue is set, depending on the constructor used. onSelection
     * branches on whether mSongQueue is null.
     */
    private Song mSong;
    private List<Song> mSongQueue;
    private int selection;

    public SelectPlaylistDialog(Song song) {

        mSong = song;

    }

    public SelectPlaylistDialog(List<Song> queue) {

        mSongQueue = queue;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        playlists = DataHandler.getAllPlaylists(getActivity().getContentResolver());

        // One extra slot holds the trailing create entry. With 2 playlists, items has length 3 and
        // index 2 is the create entry.
        String[] items = new String[playlists.size() + 1];
        for (int i = 0; i < playlists.size(); i++) {
            items[i] = playlists.get(i).getName();
        }
        items[items.length - 1] = "Create new playlist";

        return new MaterialDialog.Builder(getActivity())
            .theme(Theme.LIGHT)
            .title("Select playlist")
            .items(items)
            .itemsCallbackSingleChoice(0, this)
            .positiveText("Choose")
            .negativeText("Cancel")
            .build();

    }

    public void show(AppCompatActivity context) {

        show(context.getSupportFragmentManager(), null);

    }

    @Override
    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

        Log.d("dialog", which + "");

        selection = which;

        // Indices below playlists.size() are existing playlists; the only remaining index is the
        // create entry.
        if (which < playlists.size()) {
            if (mSongQueue != null) {
                new QueueSaver(getActivity().getContentResolver(), playlists.get(selection)).start();
            } else {
                DataHandler.addToPlaylist(getActivity().getContentResolver(), playlists.get(selection), mSong);
            }
        } else {
            if (mSongQueue != null) {
                new CreatePlaylistDialog(mSongQueue).show((AppCompatActivity) getActivity());
            } else {
                new CreatePlaylistDialog(mSong).show((AppCompatActivity) getActivity());
            }
        }

        return false;

    }

    /**
     * Adds every song of mSongQueue to one playlist off the main thread, making one addToPlaylist
     * call per song in queue order.
     */
    private class QueueSaver extends Thread {

        private ContentResolver contentResolver;
        private Playlist playlist;

        public QueueSaver(ContentResolver contentResolver, Playlist playlist) {
            this.contentResolver = contentResolver;
            this.playlist = playlist;
        }

        @Override
        public void run() {
            for (Song song : mSongQueue) {
                DataHandler.addToPlaylist(contentResolver, playlist, song);
            }
        }

    }

}
