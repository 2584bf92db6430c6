/*
 * Keeps one shared copy of the screen density, density dpi and width, filled in by
 * initialScreenInfo and read by the getters.
 */
package com.melnolin.library.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen metrics of the device, read once by initialScreenInfo before UIAdapter uses them.
 */
public class ScreenUtil {

    private float mScreenDensity;
    private int mScreenDensityDpi;
    private int mScreenWidth;

    private ScreenUtil() {
    }

    public static ScreenUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The getters return 0 until this runs; calling it again overwrites all three values.
     */
    public void initialScreenInfo(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        mScreenDensity = metrics.density;
        mScreenDensityDpi = metrics.densityDpi;
        mScreenWidth = metrics.widthPixels;
    }

    public float getScreenDensity() {
        return mScreenDensity;
    }

    public int getScreenDensitydpi() {
        return mScreenDensityDpi;
    }

    /** Width in pixels. */
    public int getScreenWidth() {
        return mScreenWidth;
    }

    /**
     * The holder class loads on the first getInstance call, so the instance is built lazily and
     * once, with class initialization handling thread safety.
     */
    private static class SingletonHolder {
        static final ScreenUtil INSTANCE = new ScreenUtil();
    }
}
