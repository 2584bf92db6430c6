/*
 * Stores one device id string under a fixed key in its own SharedPreferences file. Save, read and
 * clear each open that file again.
 */
package com.melnolin.library.melnolin.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnolin.library.utils.SharedPreferencesCompat;

public class MelnoLinDidKeeper {
    private static final String PREFERENCES_NAME = "omsuic_did";
    private static final String MELNOLIN_DID = "did";

    private MelnoLinDidKeeper() {
    }

    public static void clear(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // Removes every key in this preferences file. The id is the only key this class writes.
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    public static String readMelnoLinDid(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        // When nothing has been saved, or after clear, this returns the default "00" rather than
        // null.
        String keeper = pref.getString(MELNOLIN_DID, "00");
        return keeper;
    }


    public static void saveMelnoLinDid(String did, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(MELNOLIN_DID, did);
        SharedPreferencesCompat.apply(editor);
    }
}
