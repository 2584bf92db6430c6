package com.melnolin.core.play;

import android.media.MediaPlayer;
import android.util.Log;

class OMSystemAudioPlayer$2 implements MediaPlayer.OnPreparedListener {
	final SystemAudioPlayer player;

	OMSystemAudioPlayer$2(SystemAudioPlayer audioPlayer) {
		player = audioPlayer;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i(player.logTag, "onPrepared");
		// Advances to 8 and posts 1 only from state 4. In any other state the callback is dropped.
		if (player.state == 4) {
			player.state = 8;
			if (player.handler != null)
				player.handler.sendEmptyMessage(1);
		}
	}
}
