/*
 * Called on the thread that calls bindPage or seek, while LyricController holds its lock.
 */
package com.melnolin.lyrics;

/**
 * Receives the lyric state from LyricController. Null data means there are no lyrics to show.
 */
public interface LyricListener {

	public void onLyricDataChanged(LyricData data);
}
