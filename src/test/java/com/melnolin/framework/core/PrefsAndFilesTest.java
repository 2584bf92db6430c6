/*
 * Covers PrefsStore round trips through SharedPreferences and the FileUtils operations that
 * create, move and delete files under the app's files dir. The prefs test reads defaults before
 * any write and stores four typed values. It then calls init again to reload and checks the values
 * both through PrefsStore and straight from the om_prefs preferences.
 */
package com.melnolin.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsAndFilesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsAreKeptAndUnsetOnesGiveTheirDefaults() {
        PrefsStore prefs = PrefsStore.getInstance();
        prefs.init(app);
        // For unset keys a string reads null, a plain boolean reads false, and the Or variants
        // return the default given to them.
        assertNull(prefs.getString("DID"));
        assertFalse(prefs.getBoolean("setting_onlywifi"));
        assertTrue(prefs.getBooleanOr("app_first_login", true));
        assertEquals(7, prefs.getIntOr("SKIN_ID", 7));

        prefs.putString("DID", "d1");
        prefs.putBoolean("setting_onlywifi", true);
        prefs.putInt("SKIN_ID", 2);
        prefs.putLong("last_update_prompt_time", 5L);
        // a fresh start reads what was stored
        prefs.init(app);
        // Reading the raw SharedPreferences shows the value reached the om_prefs file and was not
        // only kept inside PrefsStore.
        assertEquals("d1", app.getSharedPreferences("om_prefs", Context.MODE_PRIVATE).getString("DID", null));
        assertTrue(prefs.getBoolean("setting_onlywifi"));
        assertEquals(2, prefs.getIntOr("SKIN_ID", 0));
        assertEquals(5L, prefs.getLongOr("last_update_prompt_time", 0));
    }

    @Test
    public void filesArePreallocatedMovedAndDeleted() throws Exception {
        File dir = new File(app.getFilesDir(), "a/b");
        File part = new File(dir, "song.part");
        // The folders a/b do not exist yet; the file still ends up exactly 1000 bytes long.
        FileUtils.preallocateFile(part.getPath(), 1000);
        assertEquals(1000, part.length());

        File done = new File(app.getFilesDir(), "c/song.mp3");
        // The target folder c is also new, and the move leaves no source file while keeping all
        // 1000 bytes.
        assertTrue(FileUtils.moveFile(part, done));
        assertFalse(part.exists());
        assertEquals(1000, done.length());

        // Deleting a removes its whole non-empty subtree, b included.
        assertTrue(FileUtils.deletePath(new File(app.getFilesDir(), "a").getPath()));
        assertFalse(dir.exists());
    }
}
