/*
 * Base adapter for an AccordionListView whose rows each hold a content view with id
 * R.id.accordion_content that opens and closes. toggleItem finds the row on screen, slides its
 * content with MarginAnimation, and calls onItemExpanded or onItemCollapsed so the subclass can
 * update the single position it returns from getExpandedPosition, with -1 meaning none. The
 * animating flag makes toggles wait. It is set at the start of a toggle and cleared either on an
 * early path or in onAnimationEnd, because this adapter listens to every animation it starts.
 * Collapsed content carries a bottom margin of minus the list's accordion offset.
 */
package com.melnolin.framework.ui.xlistview;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.melnolin.R;

public abstract class AccordionAdapter extends BaseAdapter implements Animation.AnimationListener {
    boolean animating = false;
    private Context context;
    private AccordionListView listView;

    public AccordionAdapter(Context context, AccordionListView listView) {
        this.context = context;
        this.listView = listView;
    }

    /**
     * Adds the list's header views to reach a list position, then indexes from the first visible
     * row. Example: 2 headers, position 3 and first visible 4 give list row 5, child 1. Rows off
     * screen give null.
     */
    private View getVisibleView(int position) {
        int num = listView.getHeaderViewsCount() + position;
        View view = null;
        if (num >= listView.getFirstVisiblePosition()
                && num <= listView.getLastVisiblePosition()) {
            view = listView.getChildAt(num - listView.getFirstVisiblePosition());
        }
        return view;
    }

    /**
     * Matches the margin to visibility so MarginAnimation, which tests for a zero start margin,
     * picks the right direction.
     */
    private void updateMargin(View v) {
        if (v.getVisibility() == View.GONE)
            ((LinearLayout.LayoutParams) v.getLayoutParams()).bottomMargin = -listView
                    .getAccordionOffset();
        else
            ((LinearLayout.LayoutParams) v.getLayoutParams()).bottomMargin = 0;
    }

    private void animateView(View v) {
        MarginAnimation anim = new MarginAnimation(v, 300);
        anim.setAnimationListener(this);
        v.startAnimation(anim);
    }

    @Override
    public abstract int getCount();

    public abstract int getExpandedPosition();

    public abstract void onItemExpanded(View item, int position);

    public abstract void onItemCollapsed(View item, int position);

    public Context getContext() {
        return context;
    }

    public boolean isItemVisible(int position) {
        View view = getVisibleView(position);
        if (view != null) {
            int lvHeight = listView.getHeight();
            int top = view.getTop();
            // A row counts as visible when it overlaps the list's height; touching an edge is
            // enough.
            if (top <= lvHeight && view.getTop() + view.getHeight() >= 0)
                return true;
        }
        return false;
    }

    /**
     * Sets the state at once with no animation; the content's params must be
     * LinearLayout.LayoutParams or the cast fails.
     */
    public void setExpanded(boolean expanded, View v) {
        // Expand or collapse the item
        View contentContainer = v.findViewById(R.id.accordion_content);
        if (expanded) {
            contentContainer.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) contentContainer.getLayoutParams()).bottomMargin = 0;
        } else {
            contentContainer.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) contentContainer.getLayoutParams()).bottomMargin = -listView
                    .getAccordionOffset();
        }
    }

    public void toggleItem(int position) {
        // 一次只能动画一个item
        if (!animating) {
            animating = true;
            if (this.getExpandedPosition() == -1) { // 前面没有展开的item.
                int lvHeight = listView.getHeight();
                View v = getVisibleView(position);
                if (v != null) {
                    View contentView = v.findViewById(R.id.accordion_content);
                    int top = v.getTop();
                    // Expanding would push the row past the list bottom, so the content is shown
                    // at once and the list scrolls instead. Example: height 800, top 600, row 150
                    // and offset 100 give 850, so the list scrolls by 50.
                    if (v.getHeight() + top + listView.getAccordionOffset() > lvHeight) {
                        contentView.setVisibility(View.VISIBLE);
                        updateMargin(contentView);
                        // 最后一个item
                        if (position == getCount() - 1) {
                            listView.setSelection(position);
                        } else {
                            listView.smoothScrollBy(top + v.getHeight()
                                    + listView.getAccordionOffset() - lvHeight, 300);
                        }
                        onItemExpanded(v, position);
                        // No animation was started on this path, so the flag is cleared directly.
                        animating = false;
                    } else {
                        onItemExpanded(v, position);
                        animateView(contentView);
                    }
                } else
                    animating = false;
            } else { // 已经有一个展开的item
                int expandedPos = getExpandedPosition();
                // 点击的是同一个position
                if (expandedPos == position) {
                    View v = getVisibleView(position);
                    // Tapping the expanded row collapses it; if that row is off screen, nothing
                    // changes.
                    if (v != null) {
                        animateView(v.findViewById(R.id.accordion_content));
                        onItemCollapsed(v, expandedPos);
                    } else
                        animating = false;
                } else {
                    // 前面展开的item是否可见
                    boolean visible = isItemVisible(expandedPos);
                    View v = null;
                    if (visible) {
                        v = getVisibleView(expandedPos);
                        if (v != null)
                            animateView(v.findViewById(R.id.accordion_content));
                    }
                    // Either view passed to the callbacks may be null when its row is off screen;
                    // if two animations run, the first to end clears the flag.
                    onItemCollapsed(v, expandedPos);
                    View v2 = getVisibleView(position);
                    if (v2 != null)
                        animateView(v2.findViewById(R.id.accordion_content));
                    else
                        animating = false;
                    onItemExpanded(v2, position);
                }
            }
        }
    }

    public void onAnimationEnd(Animation animation) {
        // 动画结束标志
        animating = false;
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

}
