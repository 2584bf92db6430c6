/*
 * A FrameLayout drawer that slides its last child, the content, to the right to uncover its first
 * child, the menu, whose width is the open distance. onInterceptTouchEvent records the down point
 * and starts intercepting once a mostly horizontal move passes the touch slop. onTouchEvent then
 * follows the finger by setting the content's translationX, limited to the menu width, and on
 * release snaps open or closed with a 200 ms animation. opened changes only in slideTo and reset,
 * and only slideTo notifies the listener.
 */
package com.melnolin.custom.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 左侧抽屉：第一个子View是抽屉，最后一个子View是内容；横向拖动内容打开或关闭抽屉。
 * slideMode 为 -1 时整个内容区都可拖动，0 时不能拖动，大于 0 时只在左边缘该宽度内可拖动。
 */
public class SlideHolder extends FrameLayout
{
    private int slideMode = -1;
    private boolean opened = false;
    private boolean dragging = false;
    private float downX = 0;
    private float downY = 0;
    /**
     * The content's translation at touch down, so a drag continues from wherever the content
     * already was, whether open or closed.
     */
    private float startOffset = 0;
    /**
     * The platform touch slop in pixels; moves shorter than this are left to the child views.
     */
    private int touchSlop;
    private OnSlideListener listener = null;

    public SlideHolder(Context context)
    {
        this(context, null);
    }

    public SlideHolder(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlideMode(int mode)
    {
        slideMode = mode;
    }

    public void setOnSlideListener(OnSlideListener listener)
    {
        this.listener = listener;
    }

    public boolean isOpened()
    {
        return opened;
    }

    /**
     * 立即关闭抽屉，不回调
     */
    public void reset()
    {
        opened = false;
        View content = getContent();
        if (content != null)
        {
            content.animate().cancel();
            content.setTranslationX(0);
        }
    }

    private View getContent()
    {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private int getMenuWidth()
    {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // With fewer than two children there is no content to move, so nothing is intercepted.
        if (slideMode == 0 || getContent() == null)
        {
            return false;
        }
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = getContent().getTranslationX();
                // dragging is cleared on every down, so each new gesture is judged afresh.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 只在允许的区域内、横向移动超过阈值时接管
                boolean inArea = slideMode < 0 || opened || downX <= slideMode;
                float dx = ev.getX() - downX;
                // The horizontal distance must exceed both the slop and the vertical distance, so
                // vertical scrolling inside the content keeps its events.
                if (inArea && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY))
                {
                    dragging = true;
                }
                break;
        }
        // Once this returns true, the rest of the gesture goes to this view's onTouchEvent instead
        // of the child.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        View content = getContent();
        if (content == null || slideMode == 0)
        {
            return false;
        }
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startOffset = content.getTranslationX();
                // A down that reaches here directly, because no child took it, is claimed only
                // inside the allowed area, using the same rule as onInterceptTouchEvent. Returning
                // false lets the rest of the gesture go elsewhere.
                return slideMode < 0 || opened || downX <= slideMode;
            case MotionEvent.ACTION_MOVE:
                float offset = startOffset + ev.getX() - downX;
                // Limiting the value keeps the content between closed (0) and fully open (menu
                // width). Example: with a 300 menu, a start of 300 and a finger moved -120, the
                // offset is 180.
                content.setTranslationX(Math.max(0, Math.min(getMenuWidth(), offset)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Past half the menu width the drawer opens, otherwise it closes. With a 300-pixel
                // menu the half is 150, so 150.5 opens and 150 closes.
                slideTo(content.getTranslationX() > getMenuWidth() / 2);
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void slideTo(boolean open)
    {
        View content = getContent();
        content.animate().translationX(open ? getMenuWidth() : 0).setDuration(200).start();
        // The animation always runs, but the listener hears only real changes of state, so
        // snapping back to the same state stays silent.
        if (open != opened)
        {
            opened = open;
            if (listener != null)
            {
                listener.onSlide(opened);
            }
        }
    }

    public interface OnSlideListener
    {
        void onSlide(boolean opened);
    }
}
