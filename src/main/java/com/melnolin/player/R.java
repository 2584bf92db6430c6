package com.melnolin.player;

public final class R {
    public static final class anim {
    }
    public static final class attr {
    }
    public static final class bool {
    }
    public static final class color {
    }
    public static final class dimen {
    }
    public static final class drawable {
    }
    public static final class id {
    }
    public static final class integer {
    }
    public static final class layout {
    }
    public static final class raw {
    }
    public static final class string {
    }
    public static final class style {
    }
    public static final class styleable {
        // attribute id arrays of the declared styleables
        public static final int[] CustomAttr1 = {2130771969};
        public static final int[] CustomAttrs2To13 = {2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976,
                2130771977, 2130771978, 2130771979, 2130771980, 2130771981};
        public static final int[] CustomAttr14 = {2130771982};
        public static final int[] CustomAttrs15To19 = {2130771983, 2130771984, 2130771985, 2130771986, 2130771987};
        public static final int[] CustomAttrs20To33 = {2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994,
                2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001};
        public static final int[] CustomAttrs34To36 = {2130772002, 2130772003, 2130772004};
        public static final int[] TextAttrs = {16842901, 16842904, 16842964, 2130771968, 2130772005, 2130772006, 2130772007,
                2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015};
        public static final int[] BackgroundAttrs = {16842964, 2130772016, 2130772017, 2130772018, 2130772019};
        public static final int[] CustomAttrs52To53 = {2130772020, 2130772021};
    }
}
