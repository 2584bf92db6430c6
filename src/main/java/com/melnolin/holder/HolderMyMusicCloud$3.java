package com.melnolin.holder;

import android.content.DialogInterface;

class HolderMyMusicCloud$3 implements DialogInterface.OnClickListener {
  final CloudPlaylistHolder holder;

  HolderMyMusicCloud$3(CloudPlaylistHolder paramCloudPlaylistHolder) {
    this.holder = paramCloudPlaylistHolder;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    // Deletes whichever row holder.position names at the moment the button is pressed.
    this.holder.adapter.delete(this.holder.position);
  }
}
