/*
 * Integer ID constants naming drawable resources, the launcher icon among them.
 */
package com.melnolin.library;

public final class R$drawable {
    public static final int ic_launcher = 0x7f020054;
    public static final int send_music_thumb = 0x7f020127;
    public static final int star_wardrobe = 0x7f020157;
    public static final int weibosdk_dialog_bg = 0x7f020167;
}
