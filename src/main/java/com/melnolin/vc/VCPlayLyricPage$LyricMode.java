package com.melnolin.vc;

/**
 * Multi-line mode lifts the baseline by 10 dp and uses 15 dp line spacing.
 */
public enum VCPlayLyricPage$LyricMode {
	SINGLE_LINE_MODE, MUTI_LINE_MODE;

	private VCPlayLyricPage$LyricMode() {
	}
}
