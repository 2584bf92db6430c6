/*
 * Integer ID constants for dimension resources, padding sizes and dialog margins; each value only
 * identifies a resource, and the actual size is read at runtime through the resource system.
 */
package com.melnolin.library;

public final class R$dimen {
    public static final int padding_large = 0x7f090036;
    public static final int padding_medium = 0x7f090037;
    public static final int padding_small = 0x7f090038;
    public static final int weibosdk_dialog_bottom_margin = 0x7f09004d;
    public static final int weibosdk_dialog_left_margin = 0x7f09004e;
    public static final int weibosdk_dialog_right_margin = 0x7f09004f;
    public static final int weibosdk_dialog_top_margin = 0x7f090050;
}
