/*
 * Integer ID constants for layout resources that inflate into view trees; activity_main is the one
 * MainActivity passes to setContentView, and its views are then found with IDs from R$id.
 */
package com.melnolin.library;

public final class R$layout {
    public static final int activity_main = 0x7f030001;
    public static final int activity_test_omusicapi = 0x7f030002;
    public static final int activity_test_tweiboapi = 0x7f030003;
    public static final int activity_testqzoneapi = 0x7f030004;
    public static final int activity_testweibo = 0x7f030005;
    public static final int activity_testweiboapi = 0x7f030006;
    public static final int fragment_oauth_webview = 0x7f030020;
    public static final int layout_framelayout = 0x7f030041;
}
