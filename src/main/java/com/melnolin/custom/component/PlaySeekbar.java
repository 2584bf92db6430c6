/*
 * Draws a seek bar for the play position: its own track, buffered range, played range, thumb and,
 * while touched, a time label at the thumb's lower edge. Progress uses its own min..max range,
 * 0..180 by default, and is kept in step with thumbX, the pixel centre of the thumb.
 * setCurrentProgress, setMax and onLayout map progress to thumbX, and touch moves map thumbX back
 * to progress. onMeasure caches the thumb and label sizes and onLayout caches the view size and
 * padding, and onDraw depends on both. Touch events report press, drag and release to an
 * OnTouchOptListener, and are still passed to the base SeekBar.
 */
package com.melnolin.custom.component;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.melnolin.framework.tool.LogUtil;
import com.melnolin.R;
import com.melnolin.skin.SkinResources;
import com.melnolin.tool.DrawableUtil;

public class PlaySeekbar extends SeekBar
{

    public PlaySeekbar(Context context)
    {
        this(context, null);
    }

    public PlaySeekbar(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.PlaySeekbarStyle);
    }

    public PlaySeekbar(Context context, AttributeSet attrs, int defStyle)
    {
        // The progress attribute must be set, because trackHeight is read from that drawable's
        // height.
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.layoutAttrs, defStyle, 0);
        Resources res = getResources();
        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.density = res.getDisplayMetrics().density;
        // A size of 0 means the attribute is missing, so the paint keeps its default text size.
        int size = a.getDimensionPixelSize(R.styleable.layoutAttrs_tipTextSize,
                0);
        if (size != 0 && size != labelPaint.getTextSize())
        {
            labelPaint.setTextSize(size);
        }
        ColorStateList textColor = a
                .getColorStateList(R.styleable.layoutAttrs_tipTextColor);
        if (textColor != null)
        {
            // The colour is chosen once, from the drawable state at construction time; later state
            // changes do not recolour the text.
            int textColor2 = textColor.getColorForState(getDrawableState(),
                    textColor.getDefaultColor());
            labelPaint.setColor(textColor2);
        }

        tipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        tipPaint.density = res.getDisplayMetrics().density;
        size = a.getDimensionPixelSize(R.styleable.layoutAttrs_tipTextSize2, 0);
        if (size != 0 && size != labelPaint.getTextSize())
        {
            tipPaint.setTextSize(size);
        }
        textColor = a.getColorStateList(R.styleable.layoutAttrs_tipTextColor2);
        if (textColor != null)
        {
            int textColor2 = textColor.getColorForState(getDrawableState(),
                    textColor.getDefaultColor());
            tipPaint.setColor(textColor2);
        }

        // The thumb, tip background and three track drawables come from the custom style
        // attributes, not from the SeekBar's own ones.
        thumb = a.getDrawable(R.styleable.layoutAttrs_thumb);
        tipBackground = a.getDrawable(R.styleable.layoutAttrs_tipBackground);
        tipGap = a.getDimensionPixelSize(R.styleable.layoutAttrs_tipGap, 0);
        trackBackground = a.getDrawable(R.styleable.layoutAttrs_background);
        progressDrawable = a.getDrawable(R.styleable.layoutAttrs_progress);
        secondaryDrawable = a
                .getDrawable(R.styleable.layoutAttrs_secondaryProgress);
        trackHeight = progressDrawable.getIntrinsicHeight();

        dragging = false;
        showTip = false;
        secondaryProgress = 0;
    }

    /**
     * 最大进度条数
     */
    private int max = 180;

    /**
     * 最小进度条数
     */
    private int min = 0;

    /**
     * 当前进度条数
     */
    private int progress;

    /**
     * 是否显示提示框
     */
    private boolean showTip;

    /**
     * 滑块中心的横坐标
     */
    private float thumbX = 0;

    /**
     * 背景控制
     */
    private Drawable trackBackground;

    /**
     * 已经播放的进度控制
     */
    private Drawable progressDrawable;

    /**
     * 缓冲进度(百分比)
     */
    private float secondaryProgress = 0;

    /**
     * 缓冲进度的图形
     */
    private Drawable secondaryDrawable;

    /**
     * 是否处于拖动状态
     */
    private boolean dragging;

    /**
     * 提示框的背景
     */
    private Drawable tipBackground;

    /**
     * Sized in onMeasure and positioned in onDraw; it receives state changes through
     * drawableStateChanged.
     */
    private Drawable thumb;

    private TextPaint labelPaint;

    private TextPaint tipPaint;

    private int measuredWidth;

    /**
     * 内部的左边距
     */
    private int paddingLeft;

    /**
     * 内部的右边距
     */
    private int paddingRight;

    /**
     * 内部的上边距
     */
    private int paddingTop;

    /**
     * 内部的底边距
     */
    private int paddingBottom;

    /**
     * 视图的宽
     */
    private int viewWidth;

    /**
     * 视图的高
     */
    private int viewHeight;

    /**
     * 视图的顶部
     */
    private int viewTop;

    /**
     * 视图的底部
     */
    private int viewBottom;

    /**
     * 滑块的宽
     */
    private int thumbWidth;

    /**
     * 滑块的高
     */
    private int thumbHeight;

    /**
     * 提示框的宽
     */
    private int tipWidth;

    /**
     * 提示框的高
     */
    private int tipHeight;

    /**
     * 提示框的间距
     */
    private int tipGap;

    /**
     * 进度条的高
     */
    private int trackHeight;

    /**
     * 进度条的起始偏移
     */
    private int startOffset;

    /**
     * Rebuilt on every measure and on every drawn frame that shows the label, because the text
     * changes with progress.
     */
    private Layout textLayout;

    private Context context;

    /**
     * 提示文字的排列
     */
    @SuppressLint({ "FloatMath", "FloatMath" })
    private Layout buildLayout(CharSequence text, TextPaint pain)
    {
        // The width is the text's natural width rounded up, so the label is laid out on one line
        // with no wrapping.
        int mInnerWidth = (int) Math.ceil(Layout.getDesiredWidth(text,
                pain));
        return new StaticLayout(text, pain, mInnerWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
    }

    /**
     * 提示文字的内容
     * 
     * @return 当前播放内容
     */
    private String getProgressText()
    {
        // The progress value is passed to formatSeconds, so progress is treated as a count of
        // seconds.
        return DrawableUtil.formatSeconds(getCurrentProgress());
    }

    private void moveThumbTo(int x)
    {
        // thumbX takes the raw touch position, even beyond the track ends; onDraw later pins the
        // thumb, and the progress, to the edges.
        this.thumbX = x;
        // With width 300, thumb 20 and range 0..180, x = 150 gives (150 - 10) * 180 / 280 = 90;
        // the sum is done in integers before the 0.5 is added.
        int newProgress = (int) ((x - thumbWidth / 2) * (this.max - this.min)
                / (viewWidth - thumbWidth) + 0.5f);
        this.progress = Math.min(Math.max(newProgress, min), max);
        invalidate();
    }

    public void refreshSkin(int skinIndex)
    {
        // The three replacement track drawables are flat colour rectangles from the current skin,
        // and each keeps its old bounds.
        thumb = SkinResources.getDrawableFromSkin(context, "play_ctrl_seekbar_ball_play");
        Drawable background = DrawableUtil.createRectDrawable(SkinResources.getColor(context, "progress_cache_background_color"));
        background.setBounds(trackBackground.getBounds());
        trackBackground = background;
        Drawable progressDraw = DrawableUtil.createRectDrawable(SkinResources.getColor(context, "common_lightblue_text_color"));
        progressDraw.setBounds(progressDrawable.getBounds());
        progressDrawable = progressDraw;
        Drawable secondaryDraw = DrawableUtil.createRectDrawable(SkinResources.getColor(context, "progress_cache_second_color"));
        secondaryDraw.setBounds(secondaryDrawable.getBounds());
        secondaryDrawable = secondaryDraw;
        invalidate();
    }

    public void setThumbDrawable(Drawable thumb)
    {
        // A null thumb is ignored; a thumb of a new size is measured only at the next onMeasure,
        // which reads thumbWidth again.
        if (thumb != null)
        {
            this.thumb = thumb;
            invalidate();
        }
    }

    private OnTouchOptListener touchListener = null;

    public void setOnTouchOptListener(OnTouchOptListener l)
    {
        this.touchListener = l;
    }

    public void setDragging(boolean dragging)
    {
        // An outside flag that, together with touching, decides in isTouchActive whether the time
        // label is drawn.
        this.dragging = dragging;
    }

    protected boolean isTouchActive()
    {
        return dragging || touching;
    }

    public int getCurrentProgress()
    {
        return progress;
    }

    /**
     * 设置当前进度
     */
    public void setCurrentProgress(int current)
    {
        // The value is clamped to min..max first; for example, 200 becomes 180 with the default
        // range.
        current = Math.min(current, max);
        current = Math.max(current, min);
        this.progress = current;
        // With width 300, thumb 20 and range 180, a value of 90 gives 90 * 280 / 180 + 10 = 150,
        // the middle of the view; max - min is never 0 because setMax refuses max <= min.
        float left = current * (viewWidth - thumbWidth) / (max - min)
                + thumbWidth / 2;
        this.thumbX = left;
        invalidate();
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        int[] drawableState = getDrawableState();
        if (thumb != null)
        {
            // Passing the view's state to the thumb lets a selector thumb change its look when
            // pressed or focused.
            thumb.setState(drawableState);
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        return super.onCreateDrawableState(extraSpace);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Track and thumb share one vertical centre at half the taller of the two; track 4, thumb
        // 20 and top padding 6 give a centre of 16 and a trackTop of 14.
        int vCenter = Math.max(trackHeight, thumbHeight) / 2 + paddingTop;
        int trackTop = vCenter - trackHeight / 2;
        int left = paddingLeft + startOffset;
        int right = viewWidth - paddingRight;
        int trackBottom = trackTop + trackHeight;
        trackBackground.setBounds(left, trackTop, right, trackBottom);
        trackBackground.draw(canvas);
        canvas.save();

        // secondaryProgress is a percentage of track width; 50 on a 280 px track starting at 10
        // gives a right edge of 150.
        int secondRight = (int) (this.secondaryProgress * (right - left)
                / 100f + 0.5) + left;
        secondaryDrawable.setBounds(left, trackTop, secondRight, trackBottom);
        secondaryDrawable.draw(canvas);
        canvas.save();
        // The played drawable spans the whole track but is clipped at the thumb centre, so the
        // played part always ends at the thumb.
        progressDrawable.setBounds(left, trackTop, right, trackBottom);
        Rect clipRect = new Rect(left, trackTop, (int) (thumbX + 0.5f),
                trackBottom);
        canvas.clipRect(clipRect);
        progressDrawable.draw(canvas);
        canvas.restore();
        int thumbTop = vCenter - thumbHeight / 2;
        int thumbLeft = (int) (thumbX + 0.5f) - thumbWidth / 2;
        // The thumb may extend into the padding but not past the view's left edge; when it hits
        // that edge, thumbX and progress snap to the minimum.
        if (thumbLeft < left - paddingLeft)
        {
            thumbLeft = left - paddingLeft;
            thumbX = thumbLeft + thumbWidth / 2;
            progress = min;
        }

        int thumbRight = thumbLeft + thumbWidth;
        // On the right, the thumb is likewise held within the view edge, and thumbX and progress
        // snap to the maximum.
        if (thumbRight > right + paddingRight)
        {
            thumbRight = right + paddingRight;
            thumbX = thumbRight - thumbWidth / 2;
            thumbLeft = thumbRight - thumbWidth;
            progress = max;
        }

        int thumbBottom = thumbTop + thumbHeight;
        thumb.setBounds(thumbLeft, thumbTop, thumbRight, thumbBottom);
        thumb.draw(canvas);
        canvas.save();
        String text = getProgressText();
        // The time label is drawn only while a finger is down or dragging is set from outside.
        if (isTouchActive())
        {
            canvas.save();
            // The tip box is centred on the thumb and begins 3 dp above the thumb's bottom edge;
            // the text is centred inside that box.
            int l = (int) (thumbX + 0.5f) - tipWidth / 2;
            int r = l + tipWidth;
            int b = thumbBottom - DrawableUtil.dpToPx(getContext(), 3.0f);
            int t = b + tipHeight;
            if (showTip)
            {
                tipBackground.setBounds(l, b, r, t);
                tipBackground.draw(canvas);
            }
            tipPaint.drawableState = getDrawableState();
            textLayout = buildLayout(text, tipPaint);
            canvas.translate((int) (thumbX + 0.5f) - textLayout.getWidth() / 2,
                    (b + t) / 2 - textLayout.getHeight() / 2);
            textLayout.draw(canvas);
            canvas.restore();
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // View size and padding are cached here for onDraw and touch handling, and thumbX is
        // computed again so the thumb follows any size change.
        viewWidth = getWidth();
        viewHeight = getHeight();
        viewTop = getTop();
        viewBottom = getBottom();
        startOffset = 0;
        measuredWidth = viewWidth;
        paddingLeft = getPaddingLeft();
        paddingBottom = getPaddingBottom();
        paddingRight = getPaddingRight();
        paddingTop = getPaddingTop();
        thumbX = progress * (viewWidth - thumbWidth) / (max - min)
                + thumbWidth / 2;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        LogUtil.debug("VCPlaySeekbar", "onMeasure");
        // When showTip is false the label area has the size of the current time text, less 3 dp,
        // which matches the 3 dp overlap used when drawing.
        thumbWidth = thumb.getIntrinsicWidth();
        thumbHeight = thumb.getIntrinsicHeight();
        if (showTip)
        {
            tipWidth = tipBackground.getIntrinsicWidth();
            tipHeight = tipBackground.getIntrinsicHeight();
        }
        else
        {
            String text = getProgressText();
            tipPaint.drawableState = getDrawableState();
            textLayout = buildLayout(text, tipPaint);
            tipWidth = textLayout.getWidth();
            tipHeight = textLayout.getHeight();
            tipHeight -= DrawableUtil.dpToPx(getContext(), 3.0f);
        }

        paddingLeft = getPaddingLeft();
        paddingBottom = getPaddingBottom();
        paddingRight = getPaddingRight();
        paddingTop = getPaddingTop();
        // The height must fit label, thumb, gap and padding; the superclass result is raised to at
        // least this, and is never lowered.
        int mHeight = tipHeight + thumbHeight + tipGap + paddingTop
                + paddingBottom;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredHeight() < mHeight)
        {
            setMeasuredDimension(getMeasuredWidth(), mHeight);
        }
    }

    /**
     * 按下后开始拖动的等待时间
     */
    private long clickTimeout = 200;
    /**
     * 位置的移动值
     */
    private long dragThreshold = 15;
    /**
     * 按下的时间
     */
    private long touchDownTime = 0;
    /**
     * 触摸状态
     */
    private boolean touching;

    /**
     * 判断是否移动过头
     */
    private boolean isBeyondThreshold(int x)
    {
        // Compares against the thumb centre; with thumbX 100, x = 116 counts as beyond the
        // threshold and x = 110 does not.
        if ((x > thumbX + dragThreshold) || (x < thumbX - dragThreshold))
        {
            return true;
        }
        return false;
    }

    @TargetApi(8)
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action;
        // The masked action is used on API 8 and later, so pointer-index bits do not hide the
        // action type.
        if (Build.VERSION.SDK_INT >= 8)
        {
            action = event.getActionMasked();
        }
        else
        {
            action = event.getAction();
        }
        float x = event.getX();
        float y = event.getY();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                // A press outside the band from the top padding down to the label area returns
                // false, so the rest of that gesture is not delivered here.
                int top = this.paddingTop;
                int bottom = this.viewHeight - tipHeight;
                if ((y < top) || (y > bottom))
                {
                    return false;
                }
                touching = true;
                touchDownTime = System.currentTimeMillis();
                LogUtil.debug("PLAY_BTN_TOUCH_TEST", "ACTION_DOWN");
                if (null != touchListener)
                {
                    // onClick fires on every press, before any move or release.
                    touchListener.onClick();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move counts only after the press has lasted 200 ms or the finger is more than
                // 15 px from the thumb centre, so a quick tap does not shift the thumb.
                boolean body = (System.currentTimeMillis() - touchDownTime) > clickTimeout;
                if (body || isBeyondThreshold((int) (x + 0.5)))
                {
                    moveThumbTo((int) (x + 0.5f));
                    LogUtil.debug("PLAY_BTN_TOUCH_TEST", "ACTION_MOVE");
                    if (null != touchListener)
                    {
                        touchListener.onDrag();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both end the touch; the thumb stays where the last accepted move
                // left it.
                touching = false;
                LogUtil.debug("PLAY_BTN_TOUCH_TEST", "ACTION_RELEASE");
                if (null != touchListener)
                {
                    touchListener.onRelease();
                }
                break;
        }
        // Every event also goes to the base SeekBar, so its own handling and listeners still run.
        return super.onTouchEvent(event);
    }

    @Override
    public synchronized void setMax(int max)
    {
        // Values at or below min are ignored, which keeps the max - min divisor above zero; thumbX
        // is remapped so the thumb keeps its value on the new scale.
        if (max > min)
        {
            this.max = max;
            thumbX = progress * (viewWidth - thumbWidth)
                    / (max - min) + thumbWidth / 2;
            super.setMax(max);
        }
    }

    @Override
    public void setSecondaryProgress(int secondaryProgress)
    {
        // Stored as a percentage of track width for onDraw, not passed to the base class; no
        // redraw is requested here.
        this.secondaryProgress = secondaryProgress;
    }

    /**
     * onClick comes on press, onDrag on each accepted move, and onRelease on up or cancel.
     */
    public static interface OnTouchOptListener
    {
        public abstract void onClick();

        public abstract void onRelease();

        public abstract void onDrag();
    }
}
