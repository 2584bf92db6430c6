/*
 * Android Handler that asks the helper to refresh its large icon only when a message's what equals
 * the helper's current mTaskId. Other messages and null messages are ignored.
 */
package com.melnolin.tool;

import android.os.Handler;
import android.os.Message;

class LargeIconRefreshHandler extends Handler {

    final NotificationHelper notificationHelper;

    LargeIconRefreshHandler(NotificationHelper notificationHelper) {
        this.notificationHelper = notificationHelper;
    }

    @Override
    public void handleMessage(Message msg) {
        // The helper's mTaskId is read when each message arrives, so changing it drops messages
        // queued under the old id.
        if (msg != null && msg.what == notificationHelper.mTaskId) {
            notificationHelper.refreshLargeIcon();
        }
    }
}
