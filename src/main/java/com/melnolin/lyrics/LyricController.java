/*
 * Turns the playing position into LyricData for one bound LyricListener. Each seek or bindPage
 * call reads LyricParser's current lines, builds the state with buildData and hands it to the
 * listener while this object's lock is held. A listener that is bound late still gets the last
 * position at once.
 */
package com.melnolin.lyrics;

import java.util.List;

/**
 * Follows the playing position over the lyrics LyricParser holds and hands the bound page the
 * state at each position.
 */
public class LyricController {

	/**
	 * A single shared controller, so the page and the player see the same position.
	 */
	private static LyricController instance = new LyricController();

	/**
	 * Only one page at a time; binding another one replaces it.
	 */
	private LyricListener listener = null;
	private long currentTime = 0;

	private LyricController() {
	}

	public static LyricController getInstance() {
		return instance;
	}

	/**
	 * The page at once gets the state at the last position sought, for the lyrics parsed now.
	 */
	public synchronized void bindPage(LyricListener listener) {
		this.listener = listener;
		notifyListener();
	}

	/**
	 * time is the playing position in milliseconds.
	 */
	public synchronized void seek(int time) {
		currentTime = time;
		notifyListener();
	}

	private void notifyListener() {
		if (listener != null) {
			// The lines are fetched again on every call, so newly parsed lyrics appear at the next
			// seek or bind.
			listener.onLyricDataChanged(buildData(LyricParser.getInstance().getLines(), currentTime));
		}
	}

	/**
	 * The current line is the last one started by time (the first one before any has started),
	 * the current word likewise within it. Null without lines.
	 */
	static LyricData buildData(List<LyricsInfo> lines, long time) {
		if (lines == null || lines.isEmpty()) {
			return null;
		}
		// Example: lines starting at 0, 5000 and 9000 with time 6000 give index 1; with time -1 no
		// line has started and index 0 stays.
		int lineIndex = 0;
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).getStartTime() > time) {
				break;
			}
			lineIndex = i;
		}
		LyricsInfo line = lines.get(lineIndex);
		LyricWord word = null;
		int wordIndex = 0;
		if (line.getLines() != null) {
			int i = 0;
			// The first word is always taken, so a line whose first word has not started yet still
			// has a current word. For words at 1000, 1500 and 2000 with time 1700, the current
			// word is the one at 1500, with index 1.
			for (LyricWord w : line.getLines()) {
				if (word != null && w.getStartTime() > time) {
					break;
				}
				word = w;
				wordIndex = i++;
			}
		}
		float lineProgress = progress(time, line.getStartTime(), line.getDuration());
		float wordProgress = word != null ? progress(time, word.getStartTime(), word.getDuration()) : 0;
		return new LyricData(lines, time, lineIndex, lineProgress, word, wordIndex, wordProgress);
	}

	/**
	 * Share of duration elapsed at time, from 0 before start to 1 at its end.
	 */
	private static float progress(long time, long start, int duration) {
		if (time <= start) {
			return 0;
		}
		if (duration <= 0 || time >= start + duration) {
			return 1;
		}
		// Example: start 1000, duration 2000, time 1500 gives 0.25. A duration of 0 or less jumps
		// straight to 1 once start has passed.
		return (float) (time - start) / duration;
	}
}
