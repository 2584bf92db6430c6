/*
 * Builds one of several prompts from dialog_update, chosen by type: 1 and 2 show update wording, 3
 * shows a logout title, and any other value shows a generic notice. Both buttons close the dialog
 * and then report to the OnUpdateListener, with confirm as onConfirm and every other click as
 * onCancel.
 */
package com.melnolin.custom.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melnolin.R;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.Tool_Version.OnUpdateListener;

/**
 * 提示对话框：1 可选升级，2 强制升级（没有取消），3 注销确认，4 普通确认
 */
public class UpdateDialog extends Dialog implements View.OnClickListener
{
    private OnUpdateListener listener = null;

    public UpdateDialog(Context context, OnUpdateListener listener, String msg, int type)
    {
        super(context, R.style.MyDialog);
        this.listener = listener;

        View contentView = View.inflate(context, R.layout.dialog_update, null);
        TextView titleView = (TextView) contentView.findViewById(R.id.update_dialog_title);
        TextView confirmView = (TextView) contentView.findViewById(R.id.update_dialog_confirm);
        TextView cancelView = (TextView) contentView.findViewById(R.id.update_dialog_cancel);
        ((TextView) contentView.findViewById(R.id.update_dialog_message)).setText(msg);
        if (type == 1 || type == 2)
        {
            titleView.setText("版本更新");
            confirmView.setText("立即升级");
            cancelView.setText("以后再说");
        }
        else
        {
            // Every type other than 1, 2 and 3 gets the plain notice title, not only type 4.
            titleView.setText(type == 3 ? "注销" : "提示");
            confirmView.setText("确定");
            cancelView.setText("取消");
        }
        // 强制升级只能确认
        if (type == 2)
        {
            // Hiding cancel and turning off cancelable leaves confirm as the only way out, because
            // the back key and touches outside no longer close the dialog.
            cancelView.setVisibility(View.GONE);
            setCancelable(false);
        }
        confirmView.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_button2"));
        cancelView.setBackgroundDrawable(SkinResources.getDrawableFromSkin(context, "selector_common_button2"));
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        setContentView(contentView);
    }

    @Override
    public void onClick(View view)
    {
        // The dialog is closed before any callback, and it closes even when no listener was given.
        dismiss();
        if (null != listener)
        {
            // Any view other than the confirm button counts as cancel. For type 2 the cancel
            // button is hidden, so a click can produce only onConfirm.
            if (view.getId() == R.id.update_dialog_confirm)
            {
                listener.onConfirm();
            }
            else
            {
                listener.onCancel();
            }
        }
    }
}
