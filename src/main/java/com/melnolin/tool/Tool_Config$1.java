package com.melnolin.tool;

import com.melnolin.framework.tool.Tool_Dialog;

/**
 * Shows a toast asking the user to check the SD card, on whichever thread runs it.
 */
final class Tool_Config$1 implements Runnable {
    @Override
    public void run() {
        Tool_Dialog.getInstance().showToast("请确认SD卡安装正常");
    }
}
