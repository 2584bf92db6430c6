/*
 * Holds one span of lyric text with an absolute start and a length, both in milliseconds.
 * LyricParser creates the words, and LyricController reads them to find the current word and its
 * progress.
 */
package com.melnolin.lyrics;

/**
 * One timed word of a lyric line. A line without word timing is a single word spanning the line.
 */
public class LyricWord {

	private String text;
	private long startTime;
	/**
	 * Milliseconds; LyricParser never sets it below 0. A value of 0 reads as fully sung once the
	 * word has started.
	 */
	private int duration;

	public LyricWord(String text, long startTime, int duration) {
		this.text = text;
		this.startTime = startTime;
		this.duration = duration;
	}

	public String getText() {
		return text;
	}

	/**
	 * Milliseconds from the start of the song.
	 */
	public long getStartTime() {
		return startTime;
	}

	public int getDuration() {
		return duration;
	}
}
