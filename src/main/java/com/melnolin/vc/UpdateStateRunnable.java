/*
 * Copies the page's playback state to its seek bar when posted. It swaps the thumb drawable for
 * playing, waiting or idle, then sets max and progress from duration and currentPosition.
 */
package com.melnolin.vc;

import android.graphics.drawable.Drawable;

import com.melnolin.skin.SkinResources;

	class UpdateStateRunnable implements Runnable {
	
	final VCPlayPage page;
	private boolean waiting = false;
	
	UpdateStateRunnable(VCPlayPage page) {
		this.page = page;
		this.waiting = false;
	}
	
	public void setWaiting(boolean waiting) {
		this.waiting = waiting;
	}
	
	@Override
	public void run() {
		// Playing wins over waiting, and each branch checks playState so the skin drawable is
		// reloaded only when the state changes.
		if (page.playing) {
			if (page.playState != 1) {
				page.playState = 1;
				Drawable thumb = SkinResources.getDrawableFromSkin(page.getContext(), "play_ctrl_seekbar_ball_pause");
				page.seekBar.setThumb(thumb);
			}
		} else if (waiting) {
			if (page.playState != 2) {
				page.playState = 2;
				Drawable thumb = SkinResources.getDrawableFromSkin(page.getContext(), "play_ctrl_seekbar_ball_wait");
				page.seekBar.setThumb(thumb);
			}
		} else if (page.playState != 0) {
			page.playState = 0;
			Drawable thumb = SkinResources.getDrawableFromSkin(page.getContext(), "play_ctrl_seekbar_ball_play");
			page.seekBar.setThumb(thumb);
		}
		// Max and progress are set on every run, even when the thumb is unchanged.
		page.seekBar.setMax(page.duration);
		page.seekBar.setCurrentProgress(page.currentPosition);
	}
	}
