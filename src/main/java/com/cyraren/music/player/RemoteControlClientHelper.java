/*
 * Reports MusicService playback to the system. As a MusicServiceListener it pushes song metadata,
 * album art and play state to a RemoteControlClient, and after each change it sends a sticky
 * broadcast with the song and queue position. The constructor registers the media button receiver
 * and the client, so an instance is live as soon as it is built, and unregisterRemoteClient
 * releases both. Progress, shuffle and repeat events do nothing.
 */
package com.cyraren.music.player;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.cyraren.music.player.data.Song;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class RemoteControlClientHelper implements MusicServiceListener {

    /**
     * These actions carry the com.android.music names, so receivers of those actions get this
     * player's state.
     */
    public static final String PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
    public static final String META_CHANGED = "com.android.music.metachanged";
    public static final String QUEUE_CHANGED = "com.android.music.queuechanged";

    private MusicService mMusicService;
    private RemoteControlClient mRemoteControlClient;
    private AudioManager mAudioManager;

    public RemoteControlClientHelper(MusicService musicService, AudioManager audioManager) {
        this.mMusicService = musicService;
        this.mAudioManager = audioManager;
        registerRemoteClient();
    }

    /**
     * Song extras are added only when a song is playing, while the playing flag, queue position
     * and queue size are always sent. A sticky broadcast lets a receiver that registers later
     * still get the last state.
     */
    private void notifySystem(String action, boolean playing) {
        Intent intent = new Intent(action);

        Song song = mMusicService.getNowPlayingSong();
        if (song != null) {
            intent.putExtra("id", song.getId());
            intent.putExtra("artist", song.getArtist());
            intent.putExtra("album", song.getAlbum());
            intent.putExtra("albumId", song.getAlbumId());
            intent.putExtra("track", song.getTitle());
            intent.putExtra("duration", song.getDuration());
        }

        intent.putExtra("playing", playing);
        intent.putExtra("ListPosition", mMusicService.getNowPlaying());
        intent.putExtra("ListSize", mMusicService.getQueue().size());
        mMusicService.sendStickyBroadcast(intent);
    }

    /**
     * The constructor calls this method. Media button events and the client's PendingIntent both
     * go to MediaButtonEventReceiver, which turns them into service commands.
     */
    public void registerRemoteClient() {
        ComponentName cm = new ComponentName(mMusicService, MediaButtonEventReceiver.class.getName());
        mAudioManager.registerMediaButtonEventReceiver(cm);

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(cm);
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(mMusicService, 0, mediaButtonIntent, 0);
        mRemoteControlClient = new RemoteControlClient(mediaPendingIntent);
        mAudioManager.registerRemoteControlClient(mRemoteControlClient);

        // These flags choose which transport buttons the system offers for this client.
        mRemoteControlClient.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                        RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
                        RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                        RemoteControlClient.FLAG_KEY_MEDIA_STOP);
    }

    /**
     * Undoes registerRemoteClient, for a service that is going away.
     */
    public void unregisterRemoteClient() {
        mAudioManager.unregisterRemoteControlClient(mRemoteControlClient);
        mAudioManager.unregisterMediaButtonEventReceiver(new ComponentName(mMusicService, MediaButtonEventReceiver.class.getName()));
    }

    @Override
    public void onStart(Song song) {
        Log.d(getClass().getSimpleName(), "onStart");
        // Passing true starts from empty metadata, so no fields are left over from the previous
        // song.
        RemoteControlClient.MetadataEditor editor = mRemoteControlClient.editMetadata(true);
        editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, song.getAlbum());
        editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, song.getArtist());
        editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song.getTitle());
        Bitmap bitmap = null;
        try {
            // The art is loaded from the song's album art URI. A missing file or a read error
            // falls back to the bundled no_cover_big image.
            bitmap = MediaStore.Images.Media.getBitmap(mMusicService.getContentResolver(), Uri.parse(song.getAlbumArt()));
        } catch (FileNotFoundException e) {
            bitmap = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.no_cover_big);
        } catch (IOException e) {
            bitmap = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.no_cover_big);
        }

        editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap);

        editor.apply();
        mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

        // Metadata is announced before the play state, so a listener handling both has the new
        // song first.
        notifySystem(META_CHANGED, true);
        notifySystem(PLAYSTATE_CHANGED, true);
    }

    @Override
    public void onStop() {
        mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
        notifySystem(PLAYSTATE_CHANGED, false);
    }

    @Override
    public void onPause() {
        mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
        notifySystem(PLAYSTATE_CHANGED, false);
    }

    @Override
    public void onPlaying(int currentPosition) {

    }

    @Override
    public void onUnpause() {
        mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        notifySystem(PLAYSTATE_CHANGED, true);
    }

    @Override
    public void onQueueChanged(List<Song> queue) {
        // A queue change has no play state of its own, so it reports whether the service's player
        // is actually playing.
        notifySystem(QUEUE_CHANGED, mMusicService.isMediaPlayerPlaying());
    }

    @Override
    public void onShuffleChanged(boolean shuffle) {

    }

    @Override
    public void onRepeatChanged(boolean repeat) {

    }
}
