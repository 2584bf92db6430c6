/*
 * A vertical bar that fills from the bottom in proportion to progress/max and turns touches into a
 * 0-100 percent. setProgress sets the shown value from outside without calling the listener, while
 * touches update progress and report the percent. Colors come from the current skin and are
 * reloaded by refreshSkin.
 */
package com.melnolin.custom.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melnolin.skin.SkinResources;

/**
 * 竖直的音量条：从下往上填充，触摸改变音量，回调 0~100
 */
public class VolumeView extends View
{
    private int max = 100;
    private int progress = 0;
    private Paint backgroundPaint = new Paint();
    private Paint progressPaint = new Paint();
    private OnVolumeChangeListener listener = null;

    public VolumeView(Context context)
    {
        this(context, null);
    }

    public VolumeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        refreshSkin();
    }

    public void setOnVolumeChangeListener(OnVolumeChangeListener listener)
    {
        this.listener = listener;
    }

    public void setProgress(int max, int progress)
    {
        // A max of 0 or less becomes 1, so onDraw never divides by zero. Progress itself is not
        // limited.
        this.max = max > 0 ? max : 1;
        this.progress = progress;
        invalidate();
    }

    public void refreshSkin()
    {
        backgroundPaint.setColor(SkinResources.getColor(getContext(), "progress_cache_background_color"));
        progressPaint.setColor(SkinResources.getColor(getContext(), "common_lightblue_text_color"));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int height = getHeight();
        // This uses integer math: with height 200 and progress 30 of 100, 60 pixels are filled as
        // the lower rectangle, with the background drawn above it.
        int filled = height * progress / max;
        canvas.drawRect(0, 0, getWidth(), height - filled, backgroundPaint);
        canvas.drawRect(0, height - filled, getWidth(), height, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Down, move and up all set the level, so a single tap changes the volume and the listener
        // is called on every move.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int height = getHeight();
                // Before layout the height is 0, so the touch is consumed but changes nothing.
                if (height <= 0)
                {
                    return true;
                }
                // 百分比，顶部为100
                int percent = (int) ((height - event.getY()) * 100 / height);
                // Touches beyond the top or bottom edge give values outside 0-100, so they are
                // limited. Example: with height 200 and y 50, (150*100/200) gives 75.
                percent = Math.max(0, Math.min(100, percent));
                // The stored progress is rescaled to max, while the listener gets the percent:
                // with max 15 and 75 percent, progress becomes 11.
                progress = max * percent / 100;
                invalidate();
                if (listener != null)
                {
                    listener.onVolumeChanged(percent);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnVolumeChangeListener
    {
        void onVolumeChanged(int progress);
    }
}
