/*
 * Copies a song into external storage and calls RingtoneSetter with a missing path, then with the
 * real one. The default ringtone URI stays null after the failure and is set after the success.
 */
package com.melnolin.tool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.RingtoneManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Set as ringtone, as the local song rows' menu does: only a song file that exists becomes the ringtone. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

    @Test
    public void existingSongBecomesTheRingtone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File song = new File(Environment.getExternalStorageDirectory(), "1001.mp3");
        // Files.copy throws if the target already exists.
        Files.copy(new File("stubs/data/audio/1001.mp3").toPath(), song.toPath());

        // A path that does not exist returns false and leaves the default ringtone unset.
        assertFalse(RingtoneSetter.setAsRingtone(context, song.getPath() + ".gone", 0));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
        // The existing file succeeds and sets a default ringtone URI.
        assertTrue(RingtoneSetter.setAsRingtone(context, song.getPath(), 0));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
    }
}
