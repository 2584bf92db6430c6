package com.melnolin.vc.config;

import android.view.Gravity;

public class VCConfig {

    /**
     * These codes are public and not final, so any code can reassign them at runtime.
     */
    public static long msgCodeA = 100;
    public static long msgCodeB = 101;
    public static long msgCodeC = 121;
    public static long msgCodeD = 122;
    public static long msgCodeE = 123;
    public static long msgCodeF = 124;
    public static long msgCodeG = 125;
    public static long msgCodeH = 126;
    public static long msgCodeI = 127;
    public static long msgCodeJ = 128;
    public static long msgCodeK = 129;
    public static long msgCodeL = 130;
    public static long msgCodeM = 131;

    /**
     * 视图配置表，每行六项
     */
    public static final int viewLayoutTable[][]={
            { 2131230940,        2131230735,         	Gravity.CENTER,   2131230746,  0, 1},
            { 2131230941,        2131230735,            Gravity.CENTER,   2131230784,  0, 1},
            { 2131230942,        2131230735,         Gravity.CENTER,   2131230785,  0, 1},
            { 2131230943,		2131230735,		Gravity.CENTER,	2131230739,  0, 1},
            { 2131230944,		2131230735,		Gravity.CENTER,	2131230772,  0, 1},
            { 2131230945,	2131230735,	Gravity.CENTER,	2131230771,  0, 1},
            { 2131230946,		2131230735,	Gravity.CENTER,	2131230791,  0, 1},
            { 2131230938,		2131230735,	Gravity.CENTER,	2131230764,  0, 1},
            { 2131230939,		2131230735,		Gravity.CENTER,	2131230765,  0, 1},
            { 2131230930,			2131230735,			Gravity.CENTER,	2131230795, 0, 1},
            { 2131230947,		2131230735,		Gravity.CENTER,	2131230745, 0, 1},
            { 2131230948,		2131230735,		Gravity.CENTER,	2131230732, 0, 0},
    };


    /**
     * 2131230751 appears twice. isViewId is unaffected, but code that counts or indexes entries
     * would see both. The reference is final, but the elements can still be changed.
     */
    public static final int viewIds[] = {
            2131230764,
            2131230765,
            2131230751,
            2131230790,
            2131230744,
            2131230742,
            2131230748,
            2131230751,
            2131230754,
            2131230761,
            2131230752,
            2131230799
    };

    /**
     * 判断id是否属于viewIds
     */
    public static boolean isViewId(int id) {
        // Linear scan returning on the first match. A null or empty array gives false.
        boolean ret = false;
        if (viewIds != null && viewIds.length > 0) {
            for (int i = 0; i < viewIds.length; i++) {
                if (id == viewIds[i]) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }
}
