/*
 * Draws a vertical column of letter labels and turns touches on it into letter selections, telling
 * a listener and flashing the chosen letter in a centred popup. dispatchTouchEvent maps a touch's
 * y coordinate to a slot, and selectIndex records it, repaints, shows the popup and calls the
 * listener. A delayed runnable dismisses the popup, and each new selection reposts that runnable.
 * Separately, updateSelectedIndex lets outside scrolling move the highlight, but it ignores
 * positions after a touch selection until the next draw clears dirty. Paints, text size, the
 * popup, its content view and its handler are static, so every instance shares them.
 */
package com.melnolin.framework.ui.pinyin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.PopupWindow;

import com.melnolin.R;

public class CharacterListView extends View {

    /**
     * Zero marks that the shared paints and popup size have not yet been read from resources;
     * initialize fills them once for all instances.
     */
    protected static float             textSize             = 0;

    /**
     * One popup shared by all instances. showPopup creates it lazily, and onDetachedFromWindow
     * tears it down only in the view whose context built it.
     */
    protected static PopupWindow       popup;
    protected static int               popupWidth;
    protected static int               popupHeight;

    protected static CharView          charView;

    /**
     * Top-left screen position that centres the popup, computed when the popup is created.
     */
    protected static int               offsetX;
    protected static int               offsetY;

    protected static Paint             normalPaint          = new Paint();
    protected static Paint             highlightPaint;

    protected static Handler           handler;
    protected static Runnable          cancelRunnable;
    /**
     * Milliseconds the popup stays up after the latest selection before CancelRunnable dismisses
     * it.
     */
    private static final int           CANCEL_DELAY         = 500;

    static {
        normalPaint.setColor(Color.BLACK);
        normalPaint.setTypeface(Typeface.DEFAULT_BOLD);
        normalPaint.setAntiAlias(true);

        highlightPaint = new Paint();
        highlightPaint.setColor(0xFF3399FF);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setTypeface(Typeface.DEFAULT_BOLD);
        highlightPaint.setFakeBoldText(true);
    }

    /**
     * Letters in display order; updateSelectedIndex relies on their position values ascending.
     */
    protected LetterItem[]             items;
    /**
     * -1 means no letter is highlighted; setItems resets to it.
     */
    protected int                      selectedIndex        = -1;
    /**
     * Half-open list position range [rangeStart, rangeEnd) of the highlighted letter, cached so
     * updateSelectedIndex can skip the search while the position stays inside it.
     */
    protected int                      rangeStart           = -1;
    protected int                      rangeEnd             = -1;

    protected boolean                  touching             = false;
    /**
     * Set by a touch selection or by new items, and cleared at the end of onDraw; while it is set,
     * updateSelectedIndex ignores positions so they cannot override a selection not yet drawn.
     */
    protected boolean                  dirty                = false;

    /**
     * Lets updateSelectedIndex drop the first call made with position 0.
     */
    protected boolean                  initial              = true;

    int                                screenWidth          = 0;
    int                                screenHeight         = 0;

    /**
     * Target state of the last show or hide call; the visibility itself is applied only when the
     * fade ends.
     */
    boolean                            shown                = false;
    protected OnTouchingLetterChangedListener listener;

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
            // Because visibility follows shown at the end of each fade, whichever of show or hide
            // was called last decides the final state, even if fades overlap.
            if ( shown ) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.INVISIBLE);
            }
        }
    };

    public class CancelRunnable implements Runnable {

        protected CancelRunnable() {}

        @Override
        public void run() {
            // Reads the static popup, so onDetachedFromWindow must remove this runnable from the
            // handler before it nulls that field.
            popup.dismiss();
        }
    }

    public static interface OnTouchingLetterChangedListener {

        public void onTouchingLetterChanged(CharacterListView view, LetterItem item);
    }

    /**
     * Content view of the popup: a rounded rectangle with the selected letter centred in large
     * white text.
     */
    public class CharView extends View {

        protected String text;
        protected Paint  backgroundPaint = new Paint();
        protected Paint  textPaint       = new Paint();
        protected RectF  bounds;
        protected float  cornerRadius;

        protected int    width;
        protected int    height;

        public CharView(Context context) {
            super(context);
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setColor(-1064793976);
            textPaint.setColor(Color.WHITE);

            textPaint.setAntiAlias(true);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setFakeBoldText(true);

            textPaint.setTextSize(getResources().getDimension(R.dimen.m) * 2);

            cornerRadius = getResources().getDimension(R.dimen.b);
        }

        public void setText(String character) {
            text = character;
        }

        @Override
        protected void onDraw(Canvas canvas) {

            // The size is taken on the first draw and reused for every later draw.
            if ( bounds == null ) {
                width = getWidth();
                height = getHeight();
                Rect rect = new Rect(0, 0, width, height);
                bounds = new RectF(rect);
            }

            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, backgroundPaint);

            float textWidth = textPaint.measureText(text);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float x = (width - textWidth) / 2;
            // top is negative and descent positive, so subtracting their sum and halving puts the
            // middle of the glyph box at the middle of the view; with top -40, descent 10 and
            // height 100, the baseline is (100 + 30) / 2 = 65, and the glyph spans 25 to 75.
            float y = (height - (fm.descent + fm.top)) / 2;

            canvas.drawText(text, x, y, textPaint);

        }

    }

    public CharacterListView(Context context) {
        super(context);
        initialize(context);
    }

    public CharacterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CharacterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Assumes index lies within items and listener is non-null; dispatchTouchEvent checks both.
     * selectedIndex is set before showPopup because showPopup reads the letter through it, and
     * dirty stops updateSelectedIndex from moving the highlight before this selection is drawn.
     */
    protected void selectIndex(int index) {
        selectedIndex = index;

        invalidate();
        showPopup();
        dirty = true;

        listener.onTouchingLetterChanged(CharacterListView.this, items[index]);
    }

    protected void initialize(Context context) {

        // Only the first instance reads the dimensions; later instances reuse the static values.
        if ( textSize == 0 ) {
            Resources resources = getResources();
            textSize = resources.getDimension(R.dimen.l);

            normalPaint.setTextSize(textSize);
            highlightPaint.setTextSize(textSize);

            popupWidth = (int) resources.getDimension(R.dimen.c);
            popupHeight = (int) resources.getDimension(R.dimen.a);
        }

        // Views start hidden, and show fades them in.
        setVisibility(INVISIBLE);
    }

    public void setListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setItems(LetterItem[] items) {
        this.selectedIndex = -1;
        this.items = items;

        // Makes scroll updates wait until the new letters have been drawn.
        dirty = true;

        invalidate();
    }

    /**
     * False while a finger is down, so the bar does not count as showing mid-touch.
     */
    public boolean isShowing() {
        return shown && !touching;
    }

    public void show() {
        shown = true;
        AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(500);

        showAnimation.setAnimationListener(animationListener);

        startAnimation(showAnimation);
    }

    public void updateSelectedIndex(int position) {

        // The first call with position 0 is dropped and clears initial; later calls with position
        // 0 are handled normally.
        if ( initial && position == 0 ) {
            initial = false;
            return;
        }

        if ( dirty || this.items == null || items.length == 0 ) {
            return;
        }

        // Still inside the cached range, so the highlight cannot change.
        if ( position >= rangeStart && position < rangeEnd ) {
            return;
        }

        // Walks the letters, setting the range to run from each letter's position up to the next
        // letter's; the last letter takes every position from its own upward. With positions 0, 5,
        // 12 and position 7, i=0 gives [0,5) and misses, then i=1 gives [5,12) and selects letter
        // 1; position 20 reaches i=2, which is selected with range [12, MAX_VALUE).
        for ( int i = 0; i < items.length; i++ ) {
            if ( i + 1 == items.length ) {
                rangeStart = items[i].position;
                rangeEnd = Integer.MAX_VALUE;
                if ( selectedIndex != i ) {
                    selectedIndex = i;
                    invalidate();
                }
                break;
            } else {
                rangeStart = items[i].position;
                rangeEnd = items[i + 1].position;
            }

            if ( position >= rangeStart && position < rangeEnd ) {
                if ( selectedIndex != i ) {
                    selectedIndex = i;
                    invalidate();
                }
                break;
            }
        }
    }

    public void hide() {
        shown = false;
        AlphaAnimation showAnimation = new AlphaAnimation(1.0f, 0.0f);
        showAnimation.setDuration(500);

        showAnimation.setAnimationListener(animationListener);
        startAnimation(showAnimation);
    }

    protected void showPopup() {

        // The first call builds the shared popup, its handler, content view and dismiss runnable,
        // and reads the screen size and centring offsets.
        if ( popup == null ) {
            handler = new Handler();

            popup = new PopupWindow(getContext());
            popup.setWidth(popupWidth);
            popup.setHeight(popupHeight);
            popup.setBackgroundDrawable(new ColorDrawable(0));

            charView = new CharView(getContext());

            cancelRunnable = new CancelRunnable();

            if ( screenWidth <= 0 ) {
                WindowManager windowManager = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
                Display display = windowManager.getDefaultDisplay();
                screenWidth = display.getWidth();
                screenHeight = display.getHeight();

                offsetX = (screenWidth - popupWidth) >> 1;
                // Halving the free space centres the popup: a 1080-pixel screen and a 300-pixel
                // popup give offsetX = (1080 - 300) >> 1 = 390.
                offsetY = (screenHeight - popupHeight) >> 1;
            }

        }

        // Cancelling the pending dismiss and posting a fresh one keeps the popup up while
        // selections keep changing, then closes it CANCEL_DELAY ms after the last one.
        handler.removeCallbacks(cancelRunnable);

        charView.setText(items[selectedIndex].text);
        charView.invalidate();

        popup.setContentView(charView);
        popup.showAtLocation(getRootView(), Gravity.NO_GRAVITY, offsetX, offsetY);

        handler.postDelayed(cancelRunnable, CANCEL_DELAY);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // With no letters, every event is consumed and ignored.
        if ( items == null || items.length == 0 ) {
            return true;
        }

        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelectedIndex = selectedIndex;
        // This local shadows the field, which was copied to oldSelectedIndex first. The slot is y
        // / height * count, truncated: height 600 with 20 letters and y 95 gives 3.17, so slot 3.
        // A y at or past the bottom gives items.length, which is rejected below.
        final int selectedIndex = (int) (y / getHeight() * items.length);

        switch ( action )
        {

        case MotionEvent.ACTION_DOWN:
            touching = true;
            // Touching the slot that is already highlighted does nothing, including on the first
            // down.
            if ( oldSelectedIndex != selectedIndex ) {
                if ( listener != null ) {
                    if ( selectedIndex > -1 && selectedIndex < items.length ) {
                        selectIndex(selectedIndex);
                    }
                }
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if ( oldSelectedIndex != selectedIndex ) {
                if ( listener != null ) {
                    if ( selectedIndex > -1 && selectedIndex < items.length ) {
                        selectIndex(selectedIndex);
                    }
                }
            }
            break;

        // touching is cleared before isShowing is checked, so a shown bar fades out whenever the
        // finger lifts; the invalidate removes the touch tint.
        case MotionEvent.ACTION_UP:
            touching = false;

            if ( isShowing() ) hide();
            invalidate();
            break;
        }

        return true;

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Translucent tint behind the letters while a finger is down.
        if ( touching ) {
            canvas.drawColor(0x40000000);
        }

        if ( items == null || items.length == 0 ) {
            return;
        }

        final int height = getHeight();
        final int width = getWidth();
        final float unitHeight = height / (float) items.length;

        for ( int i = 0; i < items.length; i++ ) {
            // Slot i spans height*i/n to height*(i+1)/n. The baseline subtracts half of unitHeight
            // plus half of (top + descent) from the slot bottom, which puts the middle of the
            // glyph at the middle of the slot.
            float endY = (float) height * (i + 1) / items.length;

            Paint paint = i == selectedIndex ? highlightPaint : normalPaint;

            float xPos = ((width - paint.measureText(items[i].text)) / 2);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // centre the letter vertically inside its slot
            float yPos = endY - ((fm.descent + (fm.top + unitHeight)) / 2);

            canvas.drawText(items[i].text, xPos, yPos, paint);

        }

        // Clearing dirty here lets updateSelectedIndex run again once the touched or new selection
        // is on screen.
        dirty = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the shared popup built on this view's context; showPopup creates a new one later.
        if ( popup != null && charView != null && charView.getContext() == getContext() ) {
            // The pending dismiss is removed first, because CancelRunnable would otherwise
            // dereference the nulled popup. The context check means only a view from the context
            // that built the popup tears it down.
            handler.removeCallbacks(cancelRunnable);
            popup.dismiss();
            popup = null;
            charView = null;
            handler = null;
            cancelRunnable = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
