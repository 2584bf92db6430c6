package com.melnolin.core.play;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * When playback ends, sets state 128 and posts 2 to the player's handler if there is one.
 */
class OMSystemAudioPlayer$1 implements MediaPlayer.OnCompletionListener {
	final SystemAudioPlayer player;

	OMSystemAudioPlayer$1(SystemAudioPlayer audioPlayer) {
		player = audioPlayer;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.i(player.logTag, "onCompletion");
		player.state = 128;
		if (player.handler != null)
			player.handler.sendEmptyMessage(2);
	}
}
