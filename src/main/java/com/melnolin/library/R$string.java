/*
 * Integer ID constants for string resources; the text itself is resolved at runtime for the
 * device's locale.
 */
package com.melnolin.library;

public final class R$string {
    public static final int app_name = 0x7f0b0000;
    public static final int hello_world = 0x7f0b0019;
    public static final int menu_settings = 0x7f0b001b;
    public static final int progress_loadingtext = 0x7f0b002f;
}
