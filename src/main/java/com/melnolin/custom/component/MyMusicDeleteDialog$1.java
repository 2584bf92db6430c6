package com.melnolin.custom.component;

import android.widget.CompoundButton;

import com.melnolin.framework.core.PrefsStore;

class MyMusicDeleteDialog$1 implements CompoundButton.OnCheckedChangeListener
{
  final DeleteConfirmDialog dialog;

  MyMusicDeleteDialog$1(DeleteConfirmDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
    PrefsStore.getInstance().putBoolean("IS_LINEDELETE", isChecked);
  }
}
