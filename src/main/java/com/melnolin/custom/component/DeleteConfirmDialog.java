/*
 * Asks the user to confirm a deletion. A checkbox stores its state in preferences under
 * IS_LINEDELETE, so the choice persists between dialogs. Only the confirm button reaches the
 * caller's listener, as BUTTON_POSITIVE; cancel just closes the dialog. The listener gets no
 * checkbox value, so the choice is available only through the stored preference.
 */
package com.melnolin.custom.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.skin.SkinResources;

/**
 * 删除确认对话框，可选同时删除歌曲文件（IS_LINEDELETE）
 */
public class DeleteConfirmDialog extends Dialog implements View.OnClickListener
{
    private DialogInterface.OnClickListener listener = null;
    private TextView messageView = null;

    public DeleteConfirmDialog(Context context, DialogInterface.OnClickListener listener)
    {
        super(context, R.style.MyDialog);
        this.listener = listener;

        View contentView = View.inflate(context, R.layout.dialog_delete_confirm, null);
        messageView = (TextView) contentView.findViewById(R.id.delete_dialog_message);
        CheckBox deleteFile = (CheckBox) contentView.findViewById(R.id.delete_dialog_delete_file);
        // The checkbox starts from the saved choice, or false when it was never set.
        deleteFile.setChecked(PrefsStore.getInstance().getBooleanOr("IS_LINEDELETE", false));
        deleteFile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked)
            {
                // Each toggle is written immediately, so it stays saved even if the user then
                // cancels.
                PrefsStore.getInstance().putBoolean("IS_LINEDELETE", isChecked);
            }
        });
        View confirmView = contentView.findViewById(R.id.delete_dialog_confirm);
        View cancelView = contentView.findViewById(R.id.delete_dialog_cancel);
        confirmView.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_button2"));
        cancelView.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_button2"));
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        setContentView(contentView);
    }

    public void setMessage(String message)
    {
        messageView.setText(message);
    }

    @Override
    public void onClick(View view)
    {
        // Dismissing first means that, for either button, the dialog is already closed by the time
        // the listener runs.
        dismiss();
        // Buttons are matched by id, so any view other than confirm behaves like cancel. With a
        // null listener, confirm becomes a plain close.
        if (view.getId() == R.id.delete_dialog_confirm && null != listener)
        {
            listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        }
    }
}
