/*
 * Integer ID constants for raw resource files; each is a handle, not the file's content.
 */
package com.melnolin.library;

public final class R$raw {
    public static final int city = 0x7f050000;
    public static final int config = 0x7f050001;
    public static final int config_oot = 0x7f050002;
    public static final int lrc = 0x7f050003;
}
