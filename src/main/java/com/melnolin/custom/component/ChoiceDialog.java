/*
 * Shows two radio buttons from dialog_choice and calls the subclass's onFirstSelected or
 * onSecondSelected when one is clicked. onClick unchecks the other button itself, so only one
 * stays checked however the layout groups them.
 */
package com.melnolin.custom.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import com.melnolin.R;

/**
 * 二选一对话框，点中一项即回调
 */
public abstract class ChoiceDialog extends Dialog implements View.OnClickListener
{
    private RadioButton firstButton = null;
    private RadioButton secondButton = null;

    public ChoiceDialog(Context context)
    {
        super(context, R.style.MyDialog);
        View contentView = View.inflate(context, R.layout.dialog_choice, null);
        firstButton = (RadioButton) contentView.findViewById(R.id.choice_dialog_first);
        secondButton = (RadioButton) contentView.findViewById(R.id.choice_dialog_second);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        setContentView(contentView);
    }

    public abstract void onFirstSelected();

    public abstract void onSecondSelected();

    public void setFirstChecked(boolean checked)
    {
        firstButton.setChecked(checked);
    }

    public void setSecondChecked(boolean checked)
    {
        secondButton.setChecked(checked);
    }

    @Override
    public void onClick(View view)
    {
        // Any click that is not on the first button counts as the second, since only these two
        // views carry this listener. onClick does not dismiss, so closing the dialog is left to
        // the subclass.
        if (view == firstButton)
        {
            secondButton.setChecked(false);
            onFirstSelected();
        }
        else
        {
            firstButton.setChecked(false);
            onSecondSelected();
        }
    }
}
