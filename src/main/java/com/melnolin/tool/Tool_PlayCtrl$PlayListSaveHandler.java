package com.melnolin.tool;

import android.os.Handler;
import android.os.Looper;

/**
 * 播放列表的保存类
 */
class Tool_PlayCtrl$PlayListSaveHandler extends Handler {
   final Tool_PlayCtrl ctrl;

   public Tool_PlayCtrl$PlayListSaveHandler(Tool_PlayCtrl ctrl, Looper looper) {
      super(looper);
      this.ctrl = ctrl;
   }
}
