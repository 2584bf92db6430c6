/*
 * Draws an on/off switch from two bitmaps, a background and a thumb that slides across it, and
 * reports state changes to one listener. Construction reads styled attributes and loads the
 * bitmaps, whose sizes fix the measured size and the thumb's two rest positions. While a finger is
 * down, onDraw follows it, clamped to those rests. On release, onTouchEvent picks the state from
 * the half where the finger lifted, or treats a short tap as performClick, which flips the state
 * through setChecked. The listener hears a state only when it differs from notifiedChecked, the
 * last state it was given.
 */
package com.melnolin.framework.ui.switchbutton;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.melnolin.R;

public class SwitchButton extends View {

    public interface OnSwitchStateChangedListener {
        void onSwitchStateChanged(boolean checked);
    }

    private Bitmap backgroundBitmap;
    private Bitmap thumbBitmap;
    private Rect thumbLeftRect;
    private Rect thumbRightRect;
    private Paint paint;
    private Matrix drawMatrix;
    private int clickTimeout;
    /**
     * Finger x in view coordinates from the latest DOWN or MOVE; both onDraw and the release test
     * read it.
     */
    private float touchX;
    /**
     * Thumb center x at the left and right rests, set by loadBitmaps and used to clamp the dragged
     * thumb.
     */
    private float leftThumbX;
    private float rightThumbX;
    private boolean touching;
    private boolean checked;

    /**
     * Last state passed to the listener; it starts equal to checked, so construction reports
     * nothing.
     */
    private boolean notifiedChecked;
    private OnSwitchStateChangedListener stateListener;
    private Resources resources;

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.SwitchButton);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        resources = context.getResources();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton, defStyle, 0);
        int backgroundResId = a.getResourceId(0, R.drawable.switch_background);
        int thumbResId = a.getResourceId(1, R.drawable.switch_thumb);
        // Attributes are read by index in the SwitchButton styleable, with bundled drawables and
        // checked=true as fallbacks.
        checked = notifiedChecked = a.getBoolean(2, true);
        loadBitmaps(backgroundResId, thumbResId);

        a.recycle();
        drawMatrix = new Matrix();
        paint = new Paint();
        clickTimeout = ViewConfiguration.getPressedStateDuration();
    }

    public void loadBitmaps(int backgroundResId, int thumbResId) {
        backgroundBitmap = BitmapFactory.decodeResource(resources, backgroundResId);
        thumbBitmap = BitmapFactory.decodeResource(resources, thumbResId);
        thumbLeftRect = new Rect(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());
        // The left rest sits at x=0 and the right rest is flush with the background's right edge;
        // centers use integer division before the float cast. Example: a background 100 wide and a
        // thumb 41 wide give a right rect left of 59, leftThumbX 20 and rightThumbX 80.
        thumbRightRect = new Rect(backgroundBitmap.getWidth() - thumbBitmap.getWidth(), 0, backgroundBitmap.getWidth(), thumbBitmap.getHeight());
        leftThumbX = (float)(thumbBitmap.getWidth() / 2);
        rightThumbX = (float)(backgroundBitmap.getWidth() - thumbBitmap.getWidth() / 2);
    }

    public void setOnSwitchStateChangedListener(OnSwitchStateChangedListener listener) {
        stateListener = listener;
    }

    public void setChecked(boolean isChecked) {
        checked = isChecked;
        if (stateListener != null) {
            // The listener is told only on a real change; without a listener, notifiedChecked
            // keeps its old value.
            if (checked != notifiedChecked) {
                stateListener.onSwitchStateChanged(checked);
                notifiedChecked = checked;
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(backgroundBitmap, drawMatrix, paint);
        float left;
        if (touching) {
            // The thumb is centered on the finger but never past a rest: with the numbers above,
            // touchX 90 draws it at 59 and touchX 50 draws it at 30.
            if (touchX > rightThumbX) {
                left = thumbRightRect.left;
            } else if (touchX < leftThumbX) {
                left = thumbLeftRect.left;
            } else {
                left = touchX - thumbBitmap.getWidth() / 2;
            }
        } else {
            if (checked) {
                left = thumbRightRect.left;

            } else {
                left = thumbLeftRect.left;
            }
        }
        canvas.drawBitmap(thumbBitmap, left, thumbLeftRect.top, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size always equals the background bitmap; the measure specs are ignored.
        int width = backgroundBitmap.getWidth();
        int height = backgroundBitmap.getHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            case MotionEvent.ACTION_UP:
                // Length of the whole gesture in milliseconds, compared with clickTimeout below.
                final long time = event.getEventTime() - event.getDownTime();
                touching = false;
                final boolean wasChecked = checked;
                // Only a lift strictly right of the middle checks: with width 100, lifting at 60
                // checks and lifting at 50 unchecks.
                if (touchX > backgroundBitmap.getWidth() / 2) {
                    checked = true;
                } else {
                    checked = false;
                }
                // If the release side already matches the reported state, a quick tap flips it
                // through performClick. Without a listener, the state before the touch stands in
                // for the reported one.
                if (stateListener != null) {
                    if (checked != notifiedChecked) {
                        stateListener.onSwitchStateChanged(checked);
                        notifiedChecked = checked;
                    } else if (time < clickTimeout) {
                        performClick();
                    }
                } else {
                    if (checked == wasChecked && time < clickTimeout) {
                        performClick();
                    }
                }
                break;
        }
        invalidate();
        // Returning true for every action keeps MOVE and UP events coming to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        // Flips through setChecked, so the listener check and the redraw run as for any
        // programmatic change.
        setChecked(!checked);
        return true;
    }

}
