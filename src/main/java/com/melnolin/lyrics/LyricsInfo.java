package com.melnolin.lyrics;

import java.util.Collection;

/**
 * One parsed lyric line: its text (title), start time (timestamp, ms), duration and its timed words
 * (lines). lines stays null until setLines is called, while title starts as an empty string.
 */
public class LyricsInfo {
	
	private long timestamp;
	private int duration;
	private String title = "";
	private Collection<LyricWord> lines;
	private int offset;
	
	/**
	 * Unboxes the argument, so passing null throws a NullPointerException.
	 */
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setLines(Collection<LyricWord> lines) {
		this.lines = lines;
	}
	public Collection<LyricWord> getLines() {
		return lines;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public String getText() {
		return title;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public int getOffset() {
		return offset;
	}
	public long getStartTime() {
		return timestamp;
	}
	public int getDuration() {
		return duration;
	}
}
