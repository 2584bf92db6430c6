/*
 * Breaks every lyric line into rows that fit a pixel width, measuring text with the given Paint.
 * Sentences are numbered across the whole song and remember the line they came from, so a view can
 * match them against LyricData's current line index.
 */
package com.melnolin.lyrics;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits lyric lines into sentences that fit the width of the lyric view.
 */
public class LyricHelper {

	/**
	 * Every line gives at least one sentence, an empty line an empty one. Sentences are numbered
	 * through all lines and a long line breaks after its last space that still fits, or else
	 * after its last fitting character.
	 */
	public List<LyricHelper.LyricSentence> splitSentences(LyricData data, int space, Paint paint) {
		List<LyricHelper.LyricSentence> sentences = new ArrayList<LyricHelper.LyricSentence>();
		// No data yields an empty list rather than null.
		if (data == null || data.getLines() == null) {
			return sentences;
		}
		int lineIndex = 0;
		for (LyricsInfo line : data.getLines()) {
			// A null text is treated as empty and still gives one empty sentence, so each line
			// keeps a row.
			String text = line.getText() != null ? line.getText() : "";
			int start = 0;
			do {
				// Each sentence takes at least one character, so the loop advances even when a
				// single character is wider than space.
				int end = start + 1;
				while (end < text.length() && paint.measureText(text, start, end + 1) <= space) {
					end++;
				}
				if (end < text.length()) {
					// The search starts at end, so a space just past the fitting part also counts.
					// Example: if "ab c" fits in "ab cdef", end is 4, the last space is at 2, and
					// the rows are "ab " and "cdef".
					int lastSpace = text.lastIndexOf(' ', end);
					if (lastSpace > start) {
						end = lastSpace + 1;
					}
				}
				// Brings end back to 0 for an empty text, where start + 1 would run past it.
				end = Math.min(end, text.length());
				// Taking the list size as the index numbers sentences 0, 1, 2 and so on across all
				// lines.
				sentences.add(new LyricHelper.LyricSentence(sentences.size(), lineIndex, text.substring(start, end)));
				start = end;
			} while (start < text.length());
			lineIndex++;
		}
		return sentences;
	}

	/**
	 * One row of the lyric view: its number among all sentences, the line it comes from and its
	 * text.
	 */
	public static class LyricSentence {
		private final int index;
		private final int lineIndex;
		private final String text;

		public LyricSentence(int index, int lineIndex, String text) {
			this.index = index;
			this.lineIndex = lineIndex;
			this.text = text;
		}

		public int getIndex() {
			return index;
		}

		public int getLineIndex() {
			return lineIndex;
		}

		public String getText() {
			return text;
		}
	}
}
