/*
 * Holds an immutable snapshot that LyricController.buildData produces for one position and passes
 * to LyricListener. buildData returns null instead of a snapshot for missing or empty lines, so a
 * snapshot always has at least one line and a valid current line index.
 */
package com.melnolin.lyrics;

import java.util.List;

/**
 * The lyric state at one playing position: the lines, the current line and word, and how far each
 * has been sung (0 to 1).
 */
public class LyricData {

	private final List<LyricsInfo> lines;
	private final long currentTime;
	private final int currentLineIndex;
	private final float lineProgress;
	private final LyricWord currentWord;
	private final int currentWordIndex;
	private final float wordProgress;

	LyricData(List<LyricsInfo> lines, long currentTime, int currentLineIndex, float lineProgress,
			LyricWord currentWord, int currentWordIndex, float wordProgress) {
		this.lines = lines;
		this.currentTime = currentTime;
		this.currentLineIndex = currentLineIndex;
		this.lineProgress = lineProgress;
		this.currentWord = currentWord;
		this.currentWordIndex = currentWordIndex;
		this.wordProgress = wordProgress;
	}

	/**
	 * The parser's list itself, so it stays the same object until other lyrics are parsed.
	 */
	public List<LyricsInfo> getLines() {
		return lines;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public int getLineCount() {
		// Counts the whole list, not the sentences that LyricHelper splits it into.
		return lines.size();
	}

	public int getCurrentLineIndex() {
		return currentLineIndex;
	}

	public LyricsInfo getCurrentLine() {
		// Always in range, because buildData picks the index from this same list.
		return lines.get(currentLineIndex);
	}

	public float getLineProgress() {
		return lineProgress;
	}

	/**
	 * Null when the current line has no words.
	 */
	public LyricWord getCurrentWord() {
		return currentWord;
	}

	/**
	 * Also the number of the line's words sung before the current one.
	 */
	public int getCurrentWordIndex() {
		return currentWordIndex;
	}

	public float getWordProgress() {
		// Stays 0 when there is no current word.
		return wordProgress;
	}
}
