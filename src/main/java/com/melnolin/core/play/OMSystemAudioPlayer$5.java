package com.melnolin.core.play;

import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;

class OMSystemAudioPlayer$5 implements MediaPlayer.OnErrorListener {
	final SystemAudioPlayer player;

	OMSystemAudioPlayer$5(SystemAudioPlayer audioPlayer) {
		player = audioPlayer;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.i(player.logTag, "onError,what:" + what + "  extra : " + extra);
		// These codes, and what -1 with extra 0, are ignored: no state change and no message.
		if (what == -38 || what == 100)
			return true;
		if (what == -1 && extra == 0) {
			return true;
		} else {
			// Any other error sets state -1, releases the player and clears the field, then posts
			// -1 with extra as arg1.
			player.state = -1;
			if (player.mediaPlayer != null) {
				player.mediaPlayer.release();
				player.mediaPlayer = null;
			}
			Message msg = new Message();
			msg.what = -1;
			msg.arg1 = extra;
			if (player.handler != null)
				player.handler.sendMessage(msg);
			// Returning true marks the error as handled, so MediaPlayer does not go on to call the
			// completion listener.
			return true;
		}
	}
}
