/*
 * Commits an editor through apply, which updates memory at once, writes to disk later and returns
 * no result.
 */
package com.melnolin.library.utils;

import android.content.SharedPreferences;

/**
 * Writes preferences without waiting for the disk.
 */
public class SharedPreferencesCompat {

    private SharedPreferencesCompat() {
    }

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
