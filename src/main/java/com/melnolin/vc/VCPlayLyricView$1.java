package com.melnolin.vc;

import android.view.View;

class VCPlayLyricView$1 implements View.OnClickListener {
	final VCPlayLyricView view;

	VCPlayLyricView$1(VCPlayLyricView owner) {
		this.view = owner;
	}

	@Override
	public void onClick(View v) {
		// Tapping the no-lyrics panel closes it and flips the lyricVisible toggle.
		this.view.lyricPanel.setVisibility(View.GONE);
		this.view.lyricVisible = (!this.view.lyricVisible);
	}
}
