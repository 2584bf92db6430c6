/*
 * Integer ID constants for the app's theme styles.
 */
package com.melnolin.library;

public final class R$style {
    public static final int AppBaseTheme = 0x7f0c0000;
    public static final int AppTheme = 0x7f0c0001;
}
