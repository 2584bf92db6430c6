/*
 * Callback for posting a Sina status for the share. A non-null status response shows a success
 * toast, a null response shows nothing, and a failure shows a failure toast. Start and finish do
 * nothing.
 */
package com.melnolin.tool;

import android.widget.Toast;

import com.melnolin.library.weibo.sina.io.SinaUpdateStatusHandler;
import com.melnolin.library.weibo.sina.io.model.SinaStatus;

class SinaShareHandler extends SinaUpdateStatusHandler {

    /**
     * Must be set before results arrive, since the toasts use its activity.
     */
    Tool_Share share;

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(SinaStatus response) {
        if (response != null) {
            Toast.makeText(share.activity, "发送微博成功！！！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Throwable error, String content) {
        Toast.makeText(share.activity, "发送失败！！！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {

    }
}
