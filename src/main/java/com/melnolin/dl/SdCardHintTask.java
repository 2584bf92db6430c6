/*
 * Runnable that shows the toast asking the user to check the SD card.
 */
package com.melnolin.dl;

import com.melnolin.framework.tool.Tool_Dialog;

final class SdCardHintTask implements Runnable {

    public void run() {
        Tool_Dialog.getInstance().showToast("请确认SD卡安装正常");
    }

}
