/*
 * Fixed set of sizes used as keys of the image url maps.
 */
package com.melnolin.library.lastfm;

/** The sizes an image comes in; the names match the "name" attribute upper-cased. */
public enum ImageSize {
	SMALL, MEDIUM, LARGE, LARGESQUARE, HUGE, EXTRALARGE, MEGA, ORIGINAL
}
