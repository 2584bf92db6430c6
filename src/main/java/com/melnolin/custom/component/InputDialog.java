/*
 * A single-line text prompt with a caller-supplied title and button labels and skinned buttons.
 * One View.OnClickListener receives the EditText on confirm, and the listener reads and validates
 * the text itself. Cancel only closes the dialog.
 */
package com.melnolin.custom.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.skin.SkinResources;

/**
 * 单行输入对话框；确认时把输入框交给监听者
 */
public class InputDialog extends Dialog implements View.OnClickListener
{
    private View.OnClickListener listener = null;
    private EditText editText = null;

    public InputDialog(Context context, View.OnClickListener listener, String title, String confirm, String cancel)
    {
        super(context, R.style.MyDialog);
        this.listener = listener;

        View contentView = View.inflate(context, R.layout.dialog_input, null);
        ((TextView) contentView.findViewById(R.id.input_dialog_title)).setText(title);
        editText = (EditText) contentView.findViewById(R.id.input_dialog_edit);
        Button confirmButton = (Button) contentView.findViewById(R.id.input_dialog_confirm);
        Button cancelButton = (Button) contentView.findViewById(R.id.input_dialog_cancel);
        confirmButton.setText(confirm);
        cancelButton.setText(cancel);
        confirmButton.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_button2"));
        cancelButton.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_button2"));
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setContentView(contentView);
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.input_dialog_confirm && null != listener)
        {
            // The EditText is passed as the clicked view, so the listener must cast it to read the
            // text, as PlaylistPickDialog does.
            listener.onClick(editText);
        }
        // The dialog closes after the listener on both paths, so input the listener rejects still
        // closes it and the user must reopen it to retry.
        dismiss();
    }
}
