/*
 * Checks the app's folders under external storage. After start, every DirectoryType folder exists,
 * and initialize succeeds again when the folders are already there. When a plain file blocks the
 * root, initialize fails and the paths are null.
 */
package com.melnolin.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.melnolin.OMApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DirectoriesTest {

    @Test
    public void appFoldersAreMadeOnTheCardAtStart() {
        DirectoryManager manager = OMApplication.getInstance().getDirectoryManager();
        File base = new File(Environment.getExternalStorageDirectory(), "OMPlayer");
        assertEquals(base.getPath(), manager.getPath(DirectoryType.APP_BASE));
        assertEquals(new File(base, "skins").getPath(), manager.getPath(DirectoryType.SKIN));
        // The type's name is the assertion message, so a failure names the missing folder.
        for (DirectoryType type : DirectoryType.values()) {
            assertTrue(type.name(), new File(manager.getPath(type)).isDirectory());
        }
        // folders that are there already count as made
        assertTrue(new DirectoryManager(new PlayerDirectories("OMPlayer")).initialize());
    }

    @Test
    public void noFoldersWhenTheRootCannotBeMade() throws Exception {
        // A plain file named Taken stops Taken/OMPlayer from being made as a folder.
        new File(Environment.getExternalStorageDirectory(), "Taken").createNewFile();
        DirectoryManager manager = new DirectoryManager(new PlayerDirectories("Taken/OMPlayer"));
        assertFalse(manager.initialize());
        // After a failed initialize, getPath returns null for both the base and a subfolder type.
        assertNull(manager.getPath(DirectoryType.APP_BASE));
        assertNull(manager.getPath(DirectoryType.CACHE));
    }
}
