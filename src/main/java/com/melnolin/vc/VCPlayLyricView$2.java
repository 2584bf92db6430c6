package com.melnolin.vc;

class VCPlayLyricView$2 implements VCPlayLyricPage$LyricClick {
	final VCPlayLyricView view;

	VCPlayLyricView$2(VCPlayLyricView owner) {
		this.view = owner;
	}

	@Override
	public void onLyricClick() {
		// 8 is View.GONE and 3 is MSG_HIDE_LYRIC, so this hides the page and stops polling.
		this.view.lyricPage.setVisibility(8);
		this.view.playStateHandler.sendEmptyMessage(3);
		this.view.lyricVisible = (!this.view.lyricVisible);
	}
}
