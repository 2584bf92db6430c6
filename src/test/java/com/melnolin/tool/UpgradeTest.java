/*
 * The first test starts the app through StartTest and waits for ActRoot's UpdateDialog naming
 * V2.1.0. It confirms the dialog, then waits for the AppDownloadDialog and for the install intent.
 * The second test checks which app names getSimpleVersion2 turns into a short version.
 */
package com.melnolin.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.melnolin.ActRoot;
import com.melnolin.OMApplication;
import com.melnolin.R;
import com.melnolin.StartTest;
import com.melnolin.custom.component.AppDownloadDialog;
import com.melnolin.custom.component.UpdateDialog;
import com.melnolin.directory.DirectoryType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * Version check and upgrade from the app's start: the service names a newer version, ActRoot
 * offers it, the download dialog fetches its package into the update folder and the installer is
 * started on it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Test
    public void upgradeOfferedAtStartIsDownloadedAndInstalled() throws Exception {
        ActRoot act = StartTest.startApp();
        // The dialog appears once the version check has answered, so the test waits for it.
        StartTest.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertEquals("有新版本啦(V2.1.0)，快去升级哦！",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_message)).getText().toString());
        // Confirming starts the package download.
        ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_confirm).performClick();
        // Both conditions are required: the download dialog is showing and an activity has been
        // started. peek leaves the intent queued.
        StartTest.await(() -> ShadowDialog.getLatestDialog() instanceof AppDownloadDialog
                && shadowOf(act).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent that peek only looked at.
        Intent install = shadowOf(act).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is expected at the update folder plus VERSION_NEW_VERSION plus ".apk".
        File apk = new File(OMApplication.getInstance().getDirectoryManager().getPath(DirectoryType.UPDATE),
                Tool_Version.getVersionInfo().get("VERSION_NEW_VERSION") + ".apk");
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        // Opening it as a zip and finding version.txt shows the whole package arrived.
        try (ZipFile zip = new ZipFile(apk)) {
            assertTrue(zip.getEntry("version.txt") != null);
        }
    }

    @Test
    public void onlyFourPartNamesWithAVersionGiveASimpleVersion() {
        // "OM_android_v3_QD1" gives "v3". The four-part "OM_android_2.1.0_QD030011", the
        // three-part "OM_android_V2.1.0" and "" all give null.
        assertEquals("v3", Tool_Version.getSimpleVersion2("OM_android_v3_QD1"));
        assertNull(Tool_Version.getSimpleVersion2("OM_android_2.1.0_QD030011"));
        assertNull(Tool_Version.getSimpleVersion2("OM_android_V2.1.0"));
        assertNull(Tool_Version.getSimpleVersion2(""));
    }
}
