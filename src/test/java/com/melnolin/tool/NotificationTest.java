/*
 * Calls NotificationHelper directly, after StandIn and the display config are ready. The shadow
 * NotificationManager is then read to check what was posted and removed.
 */
package com.melnolin.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.melnolin.library.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The notifications: the play service's, refreshed for the song that starts (as Tool_PlayCtrl does),
 * and a download's progress (as the song downloader does), shown and taken away.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void playingSongAndDownloadProgressAreNotified() {
        StandIn.start();
        Activity activity = Robolectric.setupActivity(Activity.class);
        ConfigManager.getInstance().initDisplay(activity);
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

        // The playing notification for song 201 is looked up under id 65537.
        NotificationHelper.getInstance().updateNotification("晨光", "林晓", "201");
        Notification playing = notifications.getNotification(65537);
        // It must carry a content intent.
        assertNotNull(playing.contentIntent);

        // The progress notification, with a null third argument and progress 40, is found under id
        // 65538.
        NotificationHelper.getInstance().showProgressNotification("晨光", "林晓", null, 40);
        assertEquals(40, shadowOf(notifications.getNotification(65538)).getProgress());
        NotificationHelper.getInstance().cancelProgressNotification();
        // Cancelling removes it entirely, so the lookup returns null.
        assertNull(notifications.getNotification(65538));
    }
}
