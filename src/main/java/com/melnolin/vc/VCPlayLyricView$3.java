package com.melnolin.vc;

import android.view.View;

class VCPlayLyricView$3 implements View.OnClickListener {
	final VCPlayLyricView view;

	VCPlayLyricView$3(VCPlayLyricView owner) {
		this.view = owner;
	}

	@Override
	public void onClick(View v) {
		// When opening, show the lyrics and start polling (1 is MSG_UPDATE_LYRIC), or show the
		// panel if there are none. When closing, hide both and stop polling (3).
		if (!this.view.lyricVisible) {
			if (this.view.hasLyrics) {
				this.view.lyricPage.setVisibility(View.VISIBLE);
				this.view.playStateHandler.sendEmptyMessage(1);
			} else {
				this.view.lyricPanel.setVisibility(View.VISIBLE);
			}
		} else {
			this.view.lyricPage.setVisibility(View.GONE);
			this.view.playStateHandler.sendEmptyMessage(3);
			this.view.lyricPanel.setVisibility(View.GONE);
		}
		this.view.lyricVisible = (!this.view.lyricVisible);
	}
}
