/*
 * Parses one LRC text with LrcParserFactory and checks the resulting Lyric: its header tags, its
 * sentences in time order and the time-range search of findAllSentences. The contents helper
 * prints sentence contents as a list, so range results compare as strings.
 */
package com.melnolin.library.lrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class LyricParserTest {

    /**
     * Covers a tag value with padding, one line with two stamps, a stamp with a one-digit
     * fraction, a line with no stamp and a stamp with a colon before the fraction.
     */
    private static final String LRC = "[ti:Song]\n"
            + "[ar: Singer ]\n"
            + "[00:20.50][01:02.00]chorus\n"
            + "[00:05.1]first\n"
            + "not a lyric line\n"
            + "[00:10:250]second\n";

    @Test
    public void tagsAndTimedLinesSortedEachEndingBeforeTheNext() throws Exception {
        Lyric lyric = LrcParserFactory.create(LRC);
        assertEquals("Song", lyric.getTags().get("ti"));
        assertEquals("Singer", lyric.getTags().get("ar"));
        assertEquals("[first, second, chorus, chorus]", lyric.findAllContents().toString());
        List<Sentence> all = lyric.findAllSentences(-1, -1);
        // Each sentence ends 1 ms before the next starts: first begins at 5100 and ends at 10250 -
        // 1 = 10249. The last chorus, at 62000, has no successor, so its end is -1.
        assertEquals("{index:0|5100(first)10249}", all.get(0).toString());
        assertEquals("{index:1|10250(second)20499}", all.get(1).toString());
        assertEquals(62000, all.get(3).getStartTime());
        assertEquals(-1, all.get(3).getEndTime());
    }

    @Test
    public void findAllSentencesGivesThoseShownInTheRange() throws Exception {
        Lyric lyric = LrcParserFactory.create(LRC);
        // A sentence counts when it overlaps the range: 15000 to 30000 meets second (10250 to
        // 20499) and the chorus at 20500. A -1 leaves that end open, so 70000 onward finds only
        // the open-ended last chorus.
        assertEquals("[second, chorus]", contents(lyric.findAllSentences(15000, 30000)));
        assertEquals("[chorus]", contents(lyric.findAllSentences(70000, -1)));
        assertEquals("[first]", contents(lyric.findAllSentences(-1, 6000)));
    }

    @Test
    public void textWithoutTimesIsEmpty() throws Exception {
        assertTrue(LrcParserFactory.create("[ti:x]\nwords\n").isEmpty());
    }

    private static String contents(List<Sentence> sentences) {
        StringBuilder sb = new StringBuilder("[");
        for (Sentence s : sentences) {
            sb.append(sb.length() > 1 ? ", " : "").append(s.getContent());
        }
        return sb.append("]").toString();
    }
}
