package com.melnolin.holder;

import android.content.DialogInterface;

/**
 * Dialog button that only dismisses. The holder passed in is not kept.
 */
class HolderMyMusicCloud$2 implements DialogInterface.OnClickListener {
  HolderMyMusicCloud$2(CloudPlaylistHolder paramCloudPlaylistHolder) {
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    paramDialogInterface.dismiss();
  }
}
