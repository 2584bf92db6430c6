package com.melnolin.core.play;

import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;

class OMSystemAudioPlayer$4 implements MediaPlayer.OnBufferingUpdateListener {
	final SystemAudioPlayer player;
	private int lastPercent;

	OMSystemAudioPlayer$4(SystemAudioPlayer audioPlayer) {
		super();
		player = audioPlayer;
		lastPercent = 0;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Posts 4 with the percent only when it has changed. lastPercent starts at 0, so an
		// initial 0 is never posted.
		if (lastPercent != percent) {
			Log.i(player.logTag, "percent:" + percent);
			lastPercent = percent;
			Message msg = new Message();
			msg.what = 4;
			msg.arg1 = percent;
			if (player.handler != null)
				player.handler.sendMessage(msg);
		}
	}
}
