/*
 * Runs the play page's playback commands and progress polling on a background looper, writes
 * duration, position and the playing flag into the page, and asks for a seek-bar state update
 * after each message.
 */
package com.melnolin.vc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melnolin.core.OMService2;
import com.melnolin.tool.Tool_PlayCtrl;

	class PlayCtrlHandler extends Handler {

	final VCPlayPage page;
	
	public PlayCtrlHandler(VCPlayPage page, Looper looper) {
		super(looper);
		this.page = page;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// 播放状态：1 缓冲中，2 播放中
		page.playing = Tool_PlayCtrl.getInstance().getStatusCode() == 2;
		// Codes: 0 syncs the times and starts polling, 1 toggles play and pause, 2 and 3 skip, 4
		// seeks to arg1, and 5 polls and re-posts itself every 500 ms.
		switch (msg.what) {
		case 0:
			// Dividing by 1000 gives seek-bar units, and seeks multiply by 1000 to go back, so
			// 215000 reads as 215.
			page.duration = OMService2.getInstance().getDuration() / 1000;
			page.currentPosition = OMService2.getInstance().getPosition() / 1000;
			page.playCtrlHandler.sendEmptyMessageDelayed(5, 500);
			
			break;
		case 1:
			if (!page.playing && Tool_PlayCtrl.getInstance().getStatusCode() != 1) {
				Tool_PlayCtrl.getInstance().resume();
			} else {
				Tool_PlayCtrl.getInstance().pause();
			}
			
			break;
		case 2:
			Tool_PlayCtrl.getInstance().playPrevious();
			page.currentPosition = 0;
			break;
		case 3:
			Tool_PlayCtrl.getInstance().playNext();
			page.currentPosition = 0;
			break;
		case 4:
			if (OMService2.getInstance().seek(msg.arg1) != -1) {
				page.duration = OMService2.getInstance().getDuration() / 1000;
				page.currentPosition = OMService2.getInstance().getPosition() / 1000;
			}
			break;
		case 5:
			int newDuration = OMService2.getInstance().getDuration() / 1000;
			if (page.duration != newDuration) {
				page.duration = newDuration;
			}
			
			if (page.playing) {
				page.currentPosition = OMService2.getInstance().getPosition() / 1000;
				page.postProgressUpdate();
			}
			
			page.playCtrlHandler.sendEmptyMessageDelayed(5, 500);
			
			break;
		default:
		}
		
		// The flag is re-read because the command may have changed the status. The waiting thumb
		// is asked for when the status is 1 (buffering), or when the page is playing while its
		// buffering flag is set.
		page.playing = Tool_PlayCtrl.getInstance().getStatusCode() == 2;
		page.scheduleStateUpdate(Tool_PlayCtrl.getInstance().getStatusCode() == 1 
				|| (page.playing && page.buffering) );
		
		super.handleMessage(msg);
	}
	}
