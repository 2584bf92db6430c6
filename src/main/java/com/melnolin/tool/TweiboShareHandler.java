/*
 * Result callback for a tweibo post that shows a success toast on a true flag and a failure toast
 * on a false one, using the share's activity.
 */
package com.melnolin.tool;

import android.widget.Toast;

import com.melnolin.library.weibo.tqq.io.TweiboAddStatusHandler;

class TweiboShareHandler extends TweiboAddStatusHandler {

    Tool_Share share;

    @Override
    public void onSuccess(boolean isSuccess) {
        if (isSuccess) {
            Toast.makeText(share.activity, "发送成功！！！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(share.activity, "发送失败！！！", Toast.LENGTH_SHORT).show();
        }
    }
}
