/*
 * Holds the tags and sentences built by the parser and answers content and time-range queries over
 * the sentences.
 */
package com.melnolin.library.lrc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A parsed lyric: its tags (ti, ar, al, ...) and its sentences ordered by start time.
 */
public class Lyric implements Serializable {

	private static final long serialVersionUID = 2719034485618722349L;

	/**
	 * Both are kept as passed, not copied, so later changes by the caller show through.
	 */
	private final Map<String, String> mTags;
	private final List<Sentence> mSentences;

	public Lyric(Map<String, String> tags, List<Sentence> sentences) {
		this.mTags = tags;
		this.mSentences = sentences;
	}

	public Map<String, String> getTags() {
		return mTags;
	}

	/** True when there is no timed sentence. */
	public boolean isEmpty() {
		return mSentences.isEmpty();
	}

	public List<String> findAllContents() {
		List<String> contents = new ArrayList<String>();
		for (Sentence sentence : mSentences) {
			contents.add(sentence.getContent());
		}
		return contents;
	}

	/**
	 * The sentences shown at some time from startTime to endTime (ms); a negative bound leaves
	 * that side open, so (-1, -1) gives all of them.
	 */
	public List<Sentence> findAllSentences(long startTime, long endTime) {
		List<Sentence> found = new ArrayList<Sentence>();
		for (Sentence sentence : mSentences) {
			// With bounds 5000 to 8000, a sentence from 7000 to 9999 matches, and one starting at
			// 9000 does not.
			boolean startsBeforeEnd = endTime < 0 || sentence.getStartTime() <= endTime;
			// An end time of -1 marks a sentence with no end, such as the last one, which counts
			// as still showing at any later time.
			boolean endsAfterStart = startTime < 0 || sentence.getEndTime() == -1
					|| sentence.getEndTime() >= startTime;
			if (startsBeforeEnd && endsAfterStart) {
				found.add(sentence);
			}
		}
		return found;
	}
}
