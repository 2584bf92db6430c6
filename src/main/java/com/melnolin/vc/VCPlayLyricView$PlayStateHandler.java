package com.melnolin.vc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melnolin.core.OMService2;

class VCPlayLyricView$PlayStateHandler extends Handler {
	//每隔50ms一次请求
	static final int MSG_UPDATE_LYRIC = 1;
	static final int MSG_CHECK_STATUS = 2;
	static final int MSG_HIDE_LYRIC = 3;
	final VCPlayLyricView view;

	public VCPlayLyricView$PlayStateHandler(VCPlayLyricView owner,
			Looper looper) {
		super(looper);
		this.view = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		int currentpos = 0;
		int playstate = -1;
		// Every message except MSG_HIDE_LYRIC reads the play state; MSG_HIDE_LYRIC cancels all
		// pending checks.
		if (msg.what != 3) {
			if (OMService2.getInstance().isPreparing()) {
				currentpos = OMService2.getInstance().getDuration();
				playstate = 0;
			}
			switch (msg.what) {
			// This case falls through on purpose, so parsing is followed by a seek and the next
			// check. Each check reschedules itself every 50 ms until removeMessages(2) clears
			// every chain.
			case 1:
				this.view.updateLyric();
			case 2:
				if (playstate == 0) {
					this.view.seekLyric(currentpos);
				}
				this.view.playStateHandler.sendEmptyMessageDelayed(2, 50L);
				break;
			}
			super.handleMessage(msg);
		} else {
			this.view.playStateHandler.removeMessages(2);
			this.view.hideLyricPage();
		}
	}
}
