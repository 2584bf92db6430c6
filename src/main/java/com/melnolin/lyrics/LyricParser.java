/*
 * Reads an LRC stream into an ordered list of LyricsInfo lines, each split into timed LyricWords.
 * parse collects every time tag together with its text, sorts them by time, and then builds each
 * line with buildLine, using the next line's start as its end. The offset is applied only after
 * the whole stream has been read, so it affects all lines wherever it appears. The result replaces
 * the lines held, and LyricController reads them through getLines.
 */
package com.melnolin.lyrics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses LRC lyrics: lines led by one or more [mm:ss.xx] time tags, word-timed lines with a
 * <mm:ss.xx> tag before each word, and the [offset:ms] tag. Holds the lines of the last lyrics
 * parsed for LyricController.
 */
public class LyricParser {

	private static LyricParser instance = new LyricParser();

	/**
	 * Matches [mm:ss], [mm:ss.xx] and [mm:ss:xx]; the minutes may have any number of digits.
	 */
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");
	private static final Pattern WORD_TAG = Pattern.compile("<(\\d+):(\\d+)(?:[.:](\\d+))?>");
	/**
	 * Matches only a line that is a single tag, such as [offset:500]; parse ignores every such tag
	 * except offset.
	 */
	private static final Pattern INFO_TAG = Pattern.compile("^\\[(\\w+):(.*)\\]$");
	/**
	 * Duration given to the last line when its words don't tell where it ends.
	 */
	private static final int LAST_LINE_DURATION = 5000;

	/**
	 * Null until a parse finds a timed line; parse resets it first, so a failed parse never leaves
	 * the previous lyrics.
	 */
	private ArrayList<LyricsInfo> lines = null;

	private LyricParser() {
	}

	public static LyricParser getInstance() {
		return instance;
	}

	/**
	 * Lines of the last lyrics parsed, ordered by start time; null when they held no timed line.
	 */
	public synchronized ArrayList<LyricsInfo> getLines() {
		return lines;
	}

	/**
	 * Reads the lyrics from in, as UTF-8 when utf8 is set and as GBK otherwise, and replaces the
	 * lines held. A null stream just clears them. Returns true when at least one timed line was
	 * found; a read error leaves no lines.
	 */
	public synchronized boolean parse(InputStream in, boolean utf8) {
		lines = null;
		if (in == null) {
			return false;
		}
		// Each entry is {time in ms, index into texts}; keeping the index lets the times be sorted
		// while the texts stay put.
		final List<long[]> times = new ArrayList<long[]>();
		final List<String> texts = new ArrayList<String>();
		int offset = 0;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, utf8 ? "UTF-8" : "GBK"));
			String raw;
			while ((raw = reader.readLine()) != null) {
				// Strips the byte order mark that can lead the first line of a UTF-8 file.
				String line = raw.replace("\uFEFF", "").trim();
				Matcher matcher = TIME_TAG.matcher(line);
				int pos = 0;
				List<Long> lineTimes = new ArrayList<Long>();
				// Only tags that follow each other from the line's start count as time tags, so
				// "[00:01.00]a[00:02.00]" has one time tag and the text "a[00:02.00]".
				while (matcher.find(pos) && matcher.start() == pos) {
					lineTimes.add(toMillis(matcher.group(1), matcher.group(2), matcher.group(3)));
					pos = matcher.end();
				}
				// A line without a leading time tag is dropped unless it is an offset tag.
				if (lineTimes.isEmpty()) {
					Matcher info = INFO_TAG.matcher(line);
					if (info.matches() && "offset".equalsIgnoreCase(info.group(1))) {
						try {
							// When several offset tags appear, the last valid one wins; an
							// unreadable value keeps the earlier one.
							offset = Integer.parseInt(info.group(2).trim());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					continue;
				}
				for (Long time : lineTimes) {
					// A line with several time tags is added once per tag, each copy with its own
					// time.
					times.add(new long[] { time, texts.size() });
					texts.add(line.substring(pos).trim());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// A file with no timed lines returns false and leaves the lines held null.
		if (times.isEmpty()) {
			return false;
		}
		// Stable, so lines with the same time keep the order they were written in.
		Collections.sort(times, new Comparator<long[]>() {
			@Override
			public int compare(long[] lhs, long[] rhs) {
				return lhs[0] < rhs[0] ? -1 : (lhs[0] == rhs[0] ? 0 : 1);
			}
		});
		ArrayList<LyricsInfo> result = new ArrayList<LyricsInfo>();
		for (int i = 0; i < times.size(); i++) {
			// A positive offset shows the lyrics earlier.
			long start = Math.max(0, times.get(i)[0] - offset);
			// The next start is offset and clamped the same way as this one, so consecutive lines
			// meet. Example: with offset 500, tags 00:01.00 and 00:03.00 give 500 and 2500. The
			// last line gets -1, and buildLine works out its end.
			long end = i + 1 < times.size() ? Math.max(0, times.get(i + 1)[0] - offset) : -1;
			result.add(buildLine(texts.get((int) times.get(i)[1]), start, end, offset));
		}
		lines = result;
		return true;
	}

	/**
	 * end is the next line's start, or -1 for the last line.
	 */
	private static LyricsInfo buildLine(String text, long start, long end, int offset) {
		List<LyricWord> words = new ArrayList<LyricWord>();
		StringBuilder lineText = new StringBuilder();
		Matcher matcher = WORD_TAG.matcher(text);
		List<long[]> tags = new ArrayList<long[]>();
		// Each tag is stored as {time with offset applied, tag start, tag end}; the positions are
		// later used to cut out the words.
		while (matcher.find()) {
			long time = Math.max(0, toMillis(matcher.group(1), matcher.group(2), matcher.group(3)) - offset);
			tags.add(new long[] { time, matcher.start(), matcher.end() });
		}
		if (end < 0) {
			// The last line ends at a word tag that closes it, else a fixed time after its last start.
			long[] last = tags.isEmpty() ? null : tags.get(tags.size() - 1);
			// Example: a last line at 10000 with text "<00:10.00>Hi<00:11.00>" ends at 11000.
			// Without tags, a line at 30000 ends at 35000.
			if (last != null && last[2] == text.length() && last[0] > start) {
				end = last[0];
			} else {
				end = (last != null ? Math.max(start, last[0]) : start) + LAST_LINE_DURATION;
			}
		}
		// A line without word tags becomes one word covering the whole line.
		if (tags.isEmpty()) {
			lineText.append(text);
			words.add(new LyricWord(text, start, (int) (end - start)));
		} else {
			if (tags.get(0)[1] > 0) {
				// Text before the first word tag is sung from the line's start.
				String head = text.substring(0, (int) tags.get(0)[1]);
				lineText.append(head);
				words.add(new LyricWord(head, start, (int) Math.max(0, tags.get(0)[0] - start)));
			}
			for (int i = 0; i < tags.size(); i++) {
				long[] tag = tags.get(i);
				// A word's text runs to the start of the next tag, or to the end of the line.
				int textEnd = i + 1 < tags.size() ? (int) tags.get(i + 1)[1] : text.length();
				String word = text.substring((int) tag[2], textEnd);
				if (word.length() == 0) {
					// A tag with no text only closes the word before it.
					continue;
				}
				// A word ends where the next tag's time starts; the last word ends with the line.
				long wordEnd = i + 1 < tags.size() ? tags.get(i + 1)[0] : end;
				lineText.append(word);
				words.add(new LyricWord(word, tag[0], (int) Math.max(0, wordEnd - tag[0])));
			}
		}
		LyricsInfo line = new LyricsInfo();
		line.setTimestamp(start);
		// The stored text is the line without its word tags, and durations are clamped so they
		// never go negative.
		line.setDuration((int) Math.max(0, end - start));
		line.setTitle(lineText.toString());
		line.setLines(words);
		line.setOffset(offset);
		return line;
	}

	/**
	 * The fraction is a decimal fraction of a second: 01:02.5, 01:02.50 and 01:02.500 are 62500 ms.
	 */
	private static long toMillis(String minutes, String seconds, String fraction) {
		long ms = (Long.parseLong(minutes) * 60 + Long.parseLong(seconds)) * 1000;
		if (fraction != null) {
			// Rounded to the nearest millisecond, so a four-digit fraction such as .1234 gives 123
			// ms.
			ms += Math.round(Double.parseDouble("0." + fraction) * 1000);
		}
		return ms;
	}
}
