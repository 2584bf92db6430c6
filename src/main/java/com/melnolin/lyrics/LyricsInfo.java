package com.melnolin.lyrics;

import java.util.Collection;

/**
 * Holds parsed lyrics. lines stays null until setLines is called, while title starts as an empty
 * string.
 */
public class LyricsInfo {
	
	private long timestamp;
	private int duration;
	private String title = "";
	private Collection<LyricLine> lines;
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
	public void setLines(Collection<LyricLine> lines) {
		this.lines = lines;
	}
	public Collection<LyricLine> getLines() {
		return lines;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public String getTitle() {
		return title;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public int getOffset() {
		return offset;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public int getDuration() {
		return duration;
	}
}
