/*
 * Logs, at error level with an empty tag, when the system media scanner reports that it started or
 * finished.
 */
package com.melnolin.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnolin.framework.tool.LogUtil;

/**
 * 
 * The receiver of SDCard.
 * 
 * 
 */
public class SDCardReceiver extends BroadcastReceiver {
    
    private static SDCardReceiver instance = null;
    
    /**
     * @see BroadcastReceiver#onReceive(Context, Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the two scanner actions are matched; any other action is ignored, and nothing is
        // forwarded.
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)){
            LogUtil.error("", "SDCardReceiver::::扫描开始");
        } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)){
            LogUtil.error("", "SDCardReceiver::::扫描完成");
        }
    }
}
