/*
 * Parses LRC text through the LyricParser singleton and checks the timed lines it keeps. It then
 * drives LyricController, which reads those same lines and reports position data to a bound
 * listener. Parser state is shared between tests and with the controller, so each test begins with
 * a parse that replaces whatever an earlier one left.
 */
package com.melnolin.lyrics;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LyricParserTest {

	private static List<LyricsInfo> parse(String lrc) throws Exception {
		// The text is encoded as GBK and false is passed as the second argument. The helper
		// asserts that the parse succeeded before it returns the lines.
		assertTrue(LyricParser.getInstance().parse(new ByteArrayInputStream(lrc.getBytes("GBK")), false));
		return LyricParser.getInstance().getLines();
	}

	@Test
	public void plainLinesAreSortedTimedAndOffset() throws Exception {
		List<LyricsInfo> lines = parse("[ti:歌]\n[offset:500]\n[00:10.50][00:30.00]副歌\n[00:01.5]第一句\n");
		assertEquals(3, lines.size());
		assertEquals("第一句", lines.get(0).getText());
		assertEquals(1000, lines.get(0).getStartTime());
		assertEquals(9000, lines.get(0).getDuration());
		assertEquals("副歌", lines.get(2).getText());
		assertEquals(29500, lines.get(2).getStartTime());
		assertEquals(5000, lines.get(2).getDuration());
	}

	@Test
	public void wordTimedLineGivesWords() throws Exception {
		// The word tags split the text: "Hello " runs from 1000 to 1500 and "world" from 1500 to
		// 2250, so the second word lasts 750. The line lasts 2250 - 1000 = 1250, ending at the
		// closing tag.
		List<LyricsInfo> lines = parse("[00:01.00]<00:01.00>Hello <00:01.50>world<00:02.25>\n");
		List<LyricWord> words = new ArrayList<LyricWord>(lines.get(0).getLines());
		assertEquals("Hello world", lines.get(0).getText());
		assertEquals(2, words.size());
		assertEquals(1500, words.get(1).getStartTime());
		assertEquals(750, words.get(1).getDuration());
		assertEquals(1250, lines.get(0).getDuration());
	}

	@Test
	public void untimedTextAndNullClearTheLines() throws Exception {
		parse("[00:01.00]a\n");
		// Text with no time tags fails and clears the lines of the previous parse, even with true
		// as the second argument. A null stream fails too.
		assertFalse(LyricParser.getInstance().parse(new ByteArrayInputStream("no tags".getBytes()), true));
		assertNull(LyricParser.getInstance().getLines());
		assertFalse(LyricParser.getInstance().parse(null, false));
	}

	@Test
	public void controllerFollowsThePosition() throws Exception {
		parse("[00:01.00]<00:01.00>ab<00:02.00>cd\n[00:04.00]ef\n");
		final LyricData[] got = new LyricData[1];
		LyricController.getInstance().bindPage(new LyricListener() {
			public void onLyricDataChanged(LyricData data) {
				got[0] = data;
			}
		});
		// At 2500, "cd" runs from 2000 to 4000, so word progress is 500/2000 = 0.25. The line runs
		// from 1000 to 4000, so line progress is 1500/3000 = 0.5.
		LyricController.getInstance().seek(2500);
		assertEquals(0, got[0].getCurrentLineIndex());
		assertEquals("cd", got[0].getCurrentWord().getText());
		assertEquals(1, got[0].getCurrentWordIndex());
		assertEquals(0.25f, got[0].getWordProgress(), 0.001f);
		assertEquals(0.5f, got[0].getLineProgress(), 0.001f);
		// Before the first line, the index stays 0 with a progress of 0.
		LyricController.getInstance().seek(500);
		assertEquals(0, got[0].getCurrentLineIndex());
		assertEquals(0f, got[0].getLineProgress(), 0f);
		// Past the end, the last line is current and complete.
		LyricController.getInstance().seek(60000);
		assertEquals(1, got[0].getCurrentLineIndex());
		assertEquals(1f, got[0].getLineProgress(), 0f);
		// Clearing the parser makes the next seek report null data.
		LyricParser.getInstance().parse(null, false);
		LyricController.getInstance().seek(0);
		assertNull(got[0]);
	}
}
