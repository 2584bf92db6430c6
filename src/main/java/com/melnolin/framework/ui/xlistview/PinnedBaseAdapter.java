/*
 * Accordion adapter for a PinnedListView, with the same toggle flow as AccordionAdapter plus an
 * optional header row. When hasHeader returns true, list row 0 is the header from getHeaderView
 * and every later row shifts by one. getCount, getItem, getItemViewType and getView therefore
 * translate list positions to the item positions that getItemAt, getItemCount and getItemView use.
 * getPinnedView supplies the view that PinnedListView lays over its list. Row lookups and offsets
 * go through the PinnedListView wrapper methods, and the animating flag blocks new toggles until
 * onAnimationEnd.
 */
package com.melnolin.framework.ui.xlistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.melnolin.R;

public abstract class PinnedBaseAdapter extends BaseAdapter implements Animation.AnimationListener, PinnedListView.PinnedAdapter {

    /**
     * Returned by getItemViewType, header 0 and item 1; both must stay below getViewTypeCount.
     */
    private static int VIEW_TYPE_HEADER = 0;
    private static int VIEW_TYPE_ITEM = 1;

    private Context context = null;

    PinnedListView pinnedListView;

    /**
     * Set for the length of a toggle; cleared on early paths or when an animation started here
     * ends.
     */
    boolean animating = false;

    public PinnedBaseAdapter(Context context, PinnedListView pinnedListView) {
        this.context = context;
        this.pinnedListView = pinnedListView;
    }


    private View getVisibleView(int position) {
        int num;
        // Maps an item position to a list row: header views, plus the header row when hasHeader
        // returns true, plus the position. Example: one header view, a header row and position 2
        // give row 4.
        num = pinnedListView.getHeaderViewsCount() + (hasHeader() ? 1 : 0) + position;
        View view = null;
        if (num >= pinnedListView.getFirstVisiblePosition()
                && num <= pinnedListView.getLastVisiblePosition()) {
            // Off-screen rows give null, which callers treat as nothing to animate.
            view = pinnedListView.getListChildAt(num - pinnedListView.getFirstVisiblePosition());
        }
        return view;
    }

    private void updateMargin(View v) {
        // Keeps the margin in line with visibility so MarginAnimation, which tests for a zero
        // start margin, runs the right way.
        if (v.getVisibility() == View.GONE)
            ((LinearLayout.LayoutParams) v.getLayoutParams()).bottomMargin = -pinnedListView
                    .getPinnedOffset();
        else
            ((LinearLayout.LayoutParams) v.getLayoutParams()).bottomMargin = 0;
    }

    private void animateView(View v) {
        MarginAnimation anim = new MarginAnimation(v, 300);
        anim.setAnimationListener(this);
        v.startAnimation(anim);
    }

    public abstract boolean hasHeader();

    /**
     * Receives item positions that already exclude the header row.
     */
    public abstract Object getItemAt(int position); // getItem base on pos -1

    public abstract int getItemCount();

    public abstract int getExpandedPosition();

    public abstract void onItemExpanded(View item, int position);

    public abstract void onItemCollapsed(View item, int position);

    /**
     * PinnedListView calls this once with null during a scroll callback and adds the result above
     * its list.
     */
    public abstract View getPinnedView(View convertView);

    /**
     * Builds list row 0 when hasHeader returns true.
     */
    public abstract View getHeaderView(View headerView);

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    public Context getContext() {
        return context;
    }

    public boolean isItemVisible(int position) {
        View view = getVisibleView(position);
        if (view != null) {
            int lvHeight = pinnedListView.getHeight();
            int top = view.getTop();
            if (top <= lvHeight && view.getTop() + view.getHeight() >= 0)
                return true;
        }
        return false;
    }

    /**
     * Applies the state at once without animation; the content's params must be
     * LinearLayout.LayoutParams.
     */
    public void setExpanded(boolean expanded, View v) {
        // Expand or collapse the item
        View contentContainer = v.findViewById(R.id.accordion_content);
        if (expanded) {
            contentContainer.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) contentContainer.getLayoutParams()).bottomMargin = 0;
        } else {
            contentContainer.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) contentContainer.getLayoutParams()).bottomMargin = -pinnedListView
                    .getPinnedOffset();
        }
    }

    public void toggleItem(int position) {

        // 一次只能动画一个item
        if (animating == false) {
            animating = true;

            if (this.getExpandedPosition() == -1) { // 前面没有展开的item.
                int lvHeight = pinnedListView.getHeight();
                View v = getVisibleView(position);
                if (v != null) {
                    View contentView = v.findViewById(R.id.accordion_content);
                    int top = v.getTop();
                    View headView = v.findViewById(R.id.accordion_header);
                    // Fit is judged by the height of the R.id.accordion_header child, while the
                    // scroll below uses the whole row. Example: list 800, top 650, header 100 and
                    // offset 80 give 830, so the content shows at once; with a row 200 tall, the
                    // scroll is 650+200+80-800 = 130.
                    if (headView.getHeight() + top + pinnedListView.getPinnedOffset() > lvHeight) {
                        contentView.setVisibility(View.VISIBLE);
                        updateMargin(contentView);
                        // 最后一个item
                        if (position == getItemCount() - 1) {
                            pinnedListView.setSelection(position);
                        } else {
                            pinnedListView.smoothScrollBy(top + v.getHeight()
                                    + pinnedListView.getPinnedOffset() - lvHeight, 300);
                        }
                        onItemExpanded(v, position);
                        // Nothing is animating on this path, so the flag is cleared here.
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
                    // Tapping the expanded row collapses it; if that row is off screen, nothing
                    // changes.
                    View v = getVisibleView(position);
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
                    // The collapse callback gets null when the old row is off screen, and the
                    // expand callback gets null when the new one is. If two animations run, the
                    // first to end clears the flag.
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

    // data base on the item include header
    @Override
    public int getCount() {
        // One extra row for the header: 5 items give 6.
        return hasHeader() ? getItemCount() + 1 : getItemCount();
    }

    @Override
    public Object getItem(int position) {
        // The header row has no data item, so position 0 gives null.
        return hasHeader() ?
                position == 0 ? null : getItemAt(position - 1)
                : getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the list position, header row included.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return hasHeader() ?
                position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM
                : VIEW_TYPE_ITEM;
    }

    /**
     * With a header, list position 3 becomes item 2; without one, the position passes unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return hasHeader() ?
                position == 0 ?
                        getHeaderView(convertView)
                        : getItemView(position - 1, convertView, parent)
                : getItemView(position, convertView, parent);
    }

    /**
     * Final, so subclasses cannot let it disagree with getItemViewType.
     */
    @Override
    public final int getViewTypeCount() {
        return hasHeader() ? 2 : 1;
    }
}
