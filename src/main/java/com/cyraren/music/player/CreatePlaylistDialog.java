/*
 * Asks for a playlist name in a text-input dialog and creates that playlist. It then adds either
 * one song or a whole song list, depending on which constructor built the dialog. The input
 * callback creates the playlist on the calling thread. A list is added on a separate QueueSaver
 * thread, while a single song is added directly. A null result from createPlaylist is reported as
 * an existing name, and nothing is added.
 */
package com.cyraren.music.player;

import android.app.Dialog;
import android.content.ContentResolver;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.cyraren.music.player.data.DataHandler;
import com.cyraren.music.player.data.Playlist;
import com.cyraren.music.player.data.Song;

import java.util.List;

public class CreatePlaylistDialog extends DialogFragment {

    private Song mSong;
    /**
     * When non-null this list is saved instead of mSong.
     */
    private List<Song> mSongQueue;

    public CreatePlaylistDialog(Song song) {
        mSong = song;
    }

    public CreatePlaylistDialog(List<Song> songQueue) {
        mSongQueue = songQueue;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialDialog.Builder(getActivity())
                .theme(Theme.LIGHT)
                .title("Create playlist")
                .content("Input playlint name")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("Playlist name", null, mInputCallback).build();
    }

    public void show(AppCompatActivity context) {
        // Shown through the activity's support fragment manager without a tag.
        show(context.getSupportFragmentManager(), null);
    }

    private final MaterialDialog.InputCallback mInputCallback = new MaterialDialog.InputCallback() {
        @Override
        public void onInput(MaterialDialog dialog, CharSequence input) {
            String name = String.valueOf(input);
            Playlist newPlaylist = DataHandler.createPlaylist(getActivity().getContentResolver(), name);

            // A null playlist is shown as a duplicate name and ends the callback before any song
            // is added.
            if (newPlaylist == null) {
                Toast.makeText(getActivity(), "Such playlist already exists", Toast.LENGTH_LONG).show();
                return;
            }

            if (mSongQueue != null) {
                QueueSaver queueSaver = new QueueSaver(getActivity().getContentResolver(), newPlaylist);
                // The thread is started and not waited for, so the callback returns before the
                // songs are added.
                queueSaver.start();
            } else {
                DataHandler.addToPlaylist(getActivity().getContentResolver(), newPlaylist, mSong);
            }
        }
    };

    // Adds every song of the queue to the playlist off the UI thread
    private class QueueSaver extends Thread {

        private ContentResolver contentResolver;
        private Playlist playlist;

        public QueueSaver(ContentResolver contentResolver, Playlist playlist) {
            this.contentResolver = contentResolver;
            this.playlist = playlist;
        }

        @Override
        public void run() {
            // Iterates the list given to the outer dialog's constructor, one addToPlaylist call
            // per song in list order.
            for (Song song : mSongQueue) {
                DataHandler.addToPlaylist(contentResolver, playlist, song);
            }
        }
    }

}
