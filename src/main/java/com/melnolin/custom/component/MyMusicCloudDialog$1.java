package com.melnolin.custom.component;

import android.view.View;
import android.widget.EditText;

import com.melnolin.framework.tool.Tool_Dialog;

class MyMusicCloudDialog$1 implements View.OnClickListener
{
  final PlaylistPickDialog mDialog;

  MyMusicCloudDialog$1(PlaylistPickDialog dialog)
  {
    this.mDialog = dialog;
  }

  @Override
  public void onClick(View view)
  {
    String str = ((EditText)view).getEditableText().toString();
    if (str != null)
      str = str.trim();
    if (("".equals(str)) || (str == null))
      Tool_Dialog.getInstance().showToast(2131427367);
    else if (str.length() > 10)
      Tool_Dialog.getInstance().showToast(2131427368);
    else if (this.mDialog.adapter.isNameExists(str))
      Tool_Dialog.getInstance().showToast("名字已存在");
    else if (!this.mDialog.dataModel.isLimitReached())
    {
      this.mDialog.dataModel.createFolder("108");
      this.mDialog.dataModel.setName(str);
      this.mDialog.dataModel.setFlags(536870912, 1);
    }
  }
}
