/*
 * Despite its name, this is a vertical layout rather than a dialog: a value label above a SeekBar
 * ranging from 0 to MAX_MINUTES minutes, used to pick a timer length. While the user drags, the
 * listener is told stopTimer on touch down, setTime with the minute count on each change, and
 * startTimer on release, so an outside countdown can pause while the value is edited. setValue
 * pushes the countdown text in from outside without triggering setTime.
 */
package com.melnolin.custom.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnolin.skin.SkinResources;

/**
 * 定时关闭的时间选择：拖动选择分钟数，上方显示剩余时间
 */
public class SeekDialog extends LinearLayout implements SeekBar.OnSeekBarChangeListener
{
    /** 最长100分钟 */
    static final int MAX_MINUTES = 100;

    private TextView valueView = null;
    private SeekBar seekBar = null;
    private OnValueChangeListener listener = null;

    public SeekDialog(Context context)
    {
        this(context, null);
    }

    public SeekDialog(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setTextColor(SkinResources.getColor(context, "common_lightblue_text_color"));
        addView(valueView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(context);
        // A SeekBar counts from 0, so its progress is the number of minutes directly.
        seekBar.setMax(MAX_MINUTES);
        seekBar.setOnSeekBarChangeListener(this);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnValueChangeListener(OnValueChangeListener listener)
    {
        this.listener = listener;
    }

    /**
     * value 形如 "25:30"，进度取其中的分钟
     */
    public void setValue(String value)
    {
        valueView.setText(value);
        // Only the part before the first colon sets the progress: "25:30" gives 25, and "7" with
        // no colon gives 7. A non-numeric part makes parseInt throw NumberFormatException, and
        // values above 100 are limited to the SeekBar's max.
        String minutes = value.indexOf(":") > -1 ? value.substring(0, value.indexOf(":")) : value;
        seekBar.setProgress(Integer.parseInt(minutes));
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
    {
        // Changes made through setValue arrive with fromUser false and are ignored here, so the
        // label keeps the caller's exact text, such as "25:30".
        if (fromUser)
        {
            // A dragged value always shows whole minutes: progress 25 shows "25:00", and the
            // listener gets the bare "25".
            valueView.setText(progress + ":00");
            if (listener != null)
            {
                listener.setTime("" + progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar)
    {
        if (listener != null)
        {
            listener.stopTimer();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar)
    {
        if (listener != null)
        {
            listener.startTimer();
        }
    }

    public interface OnValueChangeListener
    {
        void stopTimer();

        void setTime(String timeText);

        void startTimer();
    }
}
