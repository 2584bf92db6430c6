package com.melnolin.vc;

import android.view.View;

class VCPlayLyricView$4 implements Runnable {
	final VCPlayLyricView view;

	VCPlayLyricView$4(VCPlayLyricView owner) {
		this.view = owner;
	}

	@Override
	public void run() {
		// Runs on the main thread; the null checks let it run before init has found the views.
		if (this.view.lyricPanel != null)
			this.view.lyricPanel.setVisibility(View.VISIBLE);
		if (this.view.lyricPage != null)
			this.view.lyricPage.setVisibility(View.GONE);
	}
}
