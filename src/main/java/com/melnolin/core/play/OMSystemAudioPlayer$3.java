package com.melnolin.core.play;

import android.media.MediaPlayer;
import android.util.Log;

class OMSystemAudioPlayer$3 implements MediaPlayer.OnSeekCompleteListener {
	final SystemAudioPlayer player;

	OMSystemAudioPlayer$3(SystemAudioPlayer audioPlayer) {
		player = audioPlayer;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Logs the position reached and posts 3; the state is left unchanged.
		Log.i(player.logTag, "onSeekComplete:" + mp.getCurrentPosition() + " "
				+ mp.getDuration());
		if (player.handler != null)
			player.handler.sendEmptyMessage(3);
	}
}
