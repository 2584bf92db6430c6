/*
 * Tells whether the device runs Honeycomb or a later Android release.
 */
package com.melnolin.library.util.imgcache;

import android.os.Build;

public class UIUtils {

    private UIUtils() {
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
