package com.melnolin.holder;

import android.view.View;
import android.widget.EditText;

import com.melnolin.framework.tool.Tool_Dialog;

/**
 * Validates a new playlist name typed into the EditText, then renames the row at holder.position.
 */
class HolderMyMusicCloud$1 implements View.OnClickListener {
  final CloudPlaylistHolder holder;

  HolderMyMusicCloud$1(CloudPlaylistHolder paramCloudPlaylistHolder) {
    this.holder = paramCloudPlaylistHolder;
  }

  @Override
  public void onClick(View paramView) {
    EditText localEditText = (EditText)paramView;
    String localObject = localEditText.getEditableText().toString();
    if (localObject != null) {
      localObject = localObject.trim();
    }

    // The empty check and length limit use the trimmed text: "  abc " counts as 3 characters, and
    // 10 is the most allowed.
    if (null == localObject || "".equals(localObject)) {
      Tool_Dialog.getInstance().showToast(2131427367);
      return;
    }if (localObject.length() > 10) {
      Tool_Dialog.getInstance().showToast(2131427368);
      return;
    }
    if (this.holder.adapter.containsName(localEditText.getEditableText().toString())) {
      Tool_Dialog.getInstance().showToast("名字已存在");
      return;
    }
    String str = localEditText.getEditableText().toString();
    this.holder.adapter.rename(this.holder.position, str);
  }
}
