package com.melnolin.vc;

/**
 * Receives the start time of the line the user dragged to, cast to int.
 */
public interface VCPlayLyricPage$SeekToCallback {
	
	/**
	 * 
	 * @param targetTime 定位到指定时间
	 */
	public void onSeekTo(int targetTime);
}
