package com.melnolin.vc;

/**
 * Called on a short tap on the lyrics, only while lyrics are shown.
 */
public interface VCPlayLyricPage$LyricClick {
	
	/**
	 * 歌词点击事件
	 */
	public void onLyricClick();
}
