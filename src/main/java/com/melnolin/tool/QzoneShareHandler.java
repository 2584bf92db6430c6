/*
 * Callback for a Qzone share request that reports the result with a short toast on the share's
 * activity. It shows a success toast only when the result flag is true. A false flag or an error
 * shows a failure toast, and an error is also logged with its response content.
 */
package com.melnolin.tool;

import android.util.Log;
import android.widget.Toast;

import com.melnolin.library.weibo.qzone.io.QzoneAddShareHandler;

class QzoneShareHandler extends QzoneAddShareHandler {

    /**
     * Must be set before any result arrives, since every toast reads its activity.
     */
    Tool_Share share;

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(boolean isSuccess) {
        if (isSuccess) {
            Toast.makeText(share.activity, "发送成功！！！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(share.activity, "发送失败！！！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Throwable error, String content) {
        Log.e("Tool_Share", error.toString() + ",content：" + content);
        Toast.makeText(share.activity, "发送失败！！！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {

    }
}
