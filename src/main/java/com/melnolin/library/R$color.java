/*
 * Integer ID constants for color resources; code passes these to resource lookups instead of raw
 * color values.
 */
package com.melnolin.library;

public final class R$color {
    public static final int background_gold = 0x7f070000;
    public static final int background_greenyellow = 0x7f070001;
    public static final int background_hotpink = 0x7f070002;
    public static final int darkgrey = 0x7f070012;
}
