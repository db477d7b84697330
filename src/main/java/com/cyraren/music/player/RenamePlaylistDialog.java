/*
 * Asks for a new name for one playlist in a text-input dialog prefilled with its current name. On
 * submit it renames the playlist through DataHandler and shows a long toast saying whether that
 * worked. Callers build it with the playlist and call show(activity), which adds it through the
 * activity's support fragment manager with no tag.
 */
package com.cyraren.music.player;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.cyraren.music.player.data.DataHandler;
import com.cyraren.music.player.data.Playlist;

public class RenamePlaylistDialog extends DialogFragment {

    private Playlist mPlaylist;

    public RenamePlaylistDialog(Playlist playlist) {
        this.mPlaylist = playlist;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new MaterialDialog.Builder(getActivity())
                .theme(Theme.LIGHT)
                .title("Rename playlist")
                .content("Input new playlist name")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("Playlist name", mPlaylist.getName(), mInputCallback)
                .build();
    }

    /**
     * A field initializer runs during construction, so the callback exists before onCreateDialog
     * hands it to the builder.
     */
    private final MaterialDialog.InputCallback mInputCallback = new MaterialDialog.InputCallback(){
        @Override
        public void onInput(MaterialDialog materialDialog, CharSequence inputText) {
            // String.valueOf turns the entered CharSequence into the String that renamePlaylist
            // takes.
            final String newPlaylistName = String.valueOf(inputText);
            // The toast text depends only on the boolean from renamePlaylist: true gives the
            // success message, false the failure one.
            if (DataHandler.renamePlaylist(getActivity().getContentResolver(), mPlaylist, newPlaylistName)) {
                Toast.makeText(getActivity(), "Playlist successfully renamed", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "Renaming playlist failed", Toast.LENGTH_LONG).show();
            }
        }
    };

    public void show(AppCompatActivity context) {
        show(context.getSupportFragmentManager(), null);
    }
}
