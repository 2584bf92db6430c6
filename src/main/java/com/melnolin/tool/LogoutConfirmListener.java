/*
 * Confirm and cancel handlers for a logout prompt. Confirm clears the stored uid to an empty
 * string, posts UI message 10006 and shows a success toast. Cancel does nothing.
 */
package com.melnolin.tool;

import com.melnolin.framework.tool.Tool_Dialog;

final class LogoutConfirmListener implements Tool_Version.OnUpdateListener {

    @Override
    public void onConfirm() {
        UserSession.prefs.putString("uid", "");
        SlidingMenuHelper.postUiMessage(-1, -1, null, null, null, 10006);
        Tool_Dialog.getInstance().showToast("注销成功");
    }

    @Override
    public void onCancel() {
    }
}
