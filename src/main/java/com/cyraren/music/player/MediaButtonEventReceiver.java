/*
 * Turns media button broadcasts into MusicService command broadcasts. Only the key-down of a
 * recognised key sends one; other actions, missing events, key-ups and unknown keys send nothing.
 */
package com.cyraren.music.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Turns media button presses into the command broadcasts that MusicService carries out.
 */
public class MediaButtonEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			return;
		}
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Only the press is acted on, so one click gives one command.
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
			return;
		}
		String command = null;
		// The headset hook and the play/pause key both toggle, and the stop key maps to the close
		// command.
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				command = MusicService.COMMAND_PLAY_PAUSE;
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				command = MusicService.COMMAND_PLAY;
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				command = MusicService.COMMAND_PAUSE;
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				command = MusicService.COMMAND_NEXT;
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				command = MusicService.COMMAND_PREVIOUS;
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				command = MusicService.COMMAND_CLOSE;
				break;
			default:
				break;
		}
		// Unmapped keys leave command null and send no broadcast.
		if (command != null) {
			context.sendBroadcast(new Intent(command));
		}
	}

}
