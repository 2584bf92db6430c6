/*
 * Parses LRC text through create, which feeds each trimmed line to parseLine and then calls finish
 * once. parseLine peels leading bracket groups off the line one at a time, collecting the time
 * groups and storing the others, split at the first colon, as tags. The text left after the
 * brackets is attached to every collected time, so a line with no time adds no sentence. finish
 * then sorts the sentences, numbers them and sets their end times.
 */
package com.melnolin.library.lrc;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads LRC text: "[ti:...]" style lines are tags, and each "[mm:ss.xx]" in front of a line starts
 * a sentence with that line's text ("[00:12.00][01:15.30]text" gives two). The sentences come out
 * ordered by start time, each ending 1 ms before the next starts; the last one has no end.
 */
public class LyricParser {

	/**
	 * Anchored at the start, so only brackets at the head of the line count; brackets later in the
	 * line stay part of the lyric.
	 */
	private static final Pattern TAG = Pattern.compile("^\\[([^\\]]*)\\]");
	/**
	 * The fraction may follow a dot or a colon and may have any number of digits; toMillis reads
	 * it as a decimal fraction.
	 */
	private static final Pattern TIME = Pattern.compile("(\\d+):(\\d+)(?:[.:](\\d+))?");

	private final Map<String, String> mTags = new HashMap<String, String>();
	private final List<Sentence> mSentences = new ArrayList<Sentence>();

	private LyricParser() {
	}

	public static LyricParser create(BufferedReader reader) throws IOException {
		LyricParser parser = new LyricParser();
		String line;
		while ((line = reader.readLine()) != null) {
			// Trimming lets indented lines still match the anchored pattern.
			parser.parseLine(line.trim());
		}
		parser.finish();
		return parser;
	}

	private void parseLine(String line) {
		List<Long> times = new ArrayList<Long>();
		Matcher tag = TAG.matcher(line);
		while (tag.find()) {
			String body = tag.group(1);
			Matcher time = TIME.matcher(body);
			// matches needs the whole bracket body to be a time, so a body such as ar:Name falls
			// through to the tag branch.
			if (time.matches()) {
				times.add(toMillis(time));
			} else {
				int colon = body.indexOf(':');
				// colon > 0 skips bodies with no colon or with an empty key.
				if (colon > 0) {
					mTags.put(body.substring(0, colon).trim(), body.substring(colon + 1).trim());
				}
			}
			// The matched bracket is cut off and a new matcher starts on the rest, so each find
			// tests the new head of the line.
			line = line.substring(tag.end());
			tag = TAG.matcher(line);
		}
		// One sentence per time, all with the same text.
		for (Long time : times) {
			mSentences.add(new Sentence(line.trim(), time));
		}
	}

	/** "mm:ss", "mm:ss.x", "mm:ss.xx" (hundredths) or "mm:ss.xxx" (ms). */
	private static long toMillis(Matcher time) {
		// For 01:15.30 this gives 1 * 60000 + 15 * 1000 = 75000, and the fraction adds round(0.30
		// * 1000) = 300, so 75300; .3 and .300 give the same.
		long millis = Long.parseLong(time.group(1)) * 60000 + Long.parseLong(time.group(2)) * 1000;
		String fraction = time.group(3);
		if (fraction != null) {
			millis += Math.round(Double.parseDouble("0." + fraction) * 1000);
		}
		return millis;
	}

	private void finish() {
		// Sorted first, so the indexes and end times below follow list order.
		Collections.sort(mSentences, new Sentence.SentenceComparator());
		for (int i = 0; i < mSentences.size(); i++) {
			Sentence sentence = mSentences.get(i);
			sentence.setIndex(i);
			if (i + 1 < mSentences.size()) {
				// Next start 75300 gives an end of 75299; the last sentence keeps whatever end
				// time the Sentence constructor set.
				sentence.setEndTime(mSentences.get(i + 1).getStartTime() - 1);
			}
		}
	}

	public Map<String, String> getTags() {
		return mTags;
	}

	public List<Sentence> getSentences() {
		return mSentences;
	}
}
