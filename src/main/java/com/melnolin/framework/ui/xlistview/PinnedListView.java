/*
 * FrameLayout that hosts a ListView filling it and, above that list, an optional pinned view from
 * a PinnedBaseAdapter. Its public list methods forward to InnerList and do nothing, or return 0 or
 * null, while that list is absent. InnerList registers itself as its own scroll and item click
 * listener, keeps the caller's listeners in fields and forwards to them, shifting click positions
 * to item positions. On scroll it creates the pinned view the first time the adapter has a header
 * and then shows or hides it; setAdapter removes the pinned view so the next adapter builds its
 * own. Background setters are redirected to the inner list.
 */
package com.melnolin.framework.ui.xlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melnolin.R;

public class PinnedListView extends FrameLayout {

    /**
     * List inside the frame that forwards scroll and item click events and
     * shows the adapter's pinned view above the list.
     */
    class InnerList extends ListView
            implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
        /**
         * The frame the pinned view is added to and removed from; as an inner class, InnerList
         * also reads and writes that frame's pinnedHeaderView field directly.
         */
        final PinnedListView owner;
        private AbsListView.OnScrollListener scrollListener;
        private AdapterView.OnItemClickListener itemClickListener;
        private PinnedBaseAdapter pinnedAdapter = null;

        public InnerList(PinnedListView owner, Context context) {
            super(context);
            this.owner = owner;

            // The super calls matter: the overrides below only store the caller's listener, so
            // registering through them would leave this list without its own scroll and click
            // handling.
            super.setCacheColorHint(0);
            super.setDivider(null);
            super.setOnScrollListener(this);
            super.setOnItemClickListener(this);
        }

        /**
         * Clicks are dropped until an adapter is set. Subtracting header views and the header row
         * gives item positions: one header view, a header row and list position 4 give item 2,
         * while the header views and header row themselves map below 0.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (pinnedAdapter != null) {
                if (itemClickListener != null) {
                    if (pinnedAdapter.hasHeader())
                        itemClickListener.onItemClick(parent, view, position - getHeaderViewsCount() - 1,//pinnedheader
                                id);
                    else
                        itemClickListener.onItemClick(parent, view, position - getHeaderViewsCount(),
                                id);
                }
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // The caller's listener runs first, then the pinned view is updated.
            if (scrollListener != null) {
                scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            if (pinnedAdapter != null) {
                if (pinnedAdapter.hasHeader()) {
                    if (pinnedHeaderView == null) {
                        pinnedHeaderView = pinnedAdapter.getPinnedView(null);
                        if (pinnedHeaderView != null)
                            owner.addView(pinnedHeaderView);
                    }
                    if (pinnedHeaderView != null) {
                        // When the list has header views, the pinned view hides while row 0 is
                        // first visible and shows once it scrolls off; without header views it
                        // always shows.
                        if (getHeaderViewsCount() > 0) {
                            if (firstVisibleItem <= 0) {
                                pinnedHeaderView.setVisibility(INVISIBLE);
                            } else {
                                pinnedHeaderView.setVisibility(VISIBLE);
                            }
                        } else {
                            pinnedHeaderView.setVisibility(VISIBLE);
                        }
                    }
                }
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        /**
         * The cast requires a PinnedBaseAdapter or null; null leaves pinnedAdapter null, which
         * turns off pinning and click forwarding.
         */
        @Override
        public void setAdapter(ListAdapter adapter) {
            if (pinnedHeaderView != null) {
                owner.removeView(pinnedHeaderView);
                pinnedHeaderView = null;
            }
            pinnedAdapter = (PinnedBaseAdapter) adapter;
            super.setAdapter(adapter);
        }

        @Override
        public void setOnItemClickListener(OnItemClickListener listener) {
            itemClickListener = listener;
        }

        @Override
        public void setOnScrollListener(AbsListView.OnScrollListener listener) {
            scrollListener = listener;
        }
    }

    public interface PinnedAdapter {
    }

    PinnedListView.InnerList innerList = null;

    /**
     * Null until the first scroll callback with a header adapter returns a view, and again after
     * setAdapter.
     */
    View pinnedHeaderView = null;

    private int pinnedOffset;

    private void initInnerList() {
        innerList = new InnerList(this, getContext());
        // Added first, so views added later, such as the pinned view, draw over it.
        innerList.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        addView(innerList);
    }

    public PinnedListView(Context context) {
        super(context);
        initInnerList();
    }

    public PinnedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInnerList();
        // Reads index 0 of the AccordionListView styleable in pixels, as AccordionListView does.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AccordionListView);
        setPinnedOffset((int) a.getDimension(0, 0));
        a.recycle();
    }

    public int getPinnedOffset() {
        return pinnedOffset;
    }

    public void setPinnedOffset(int offset) {
        pinnedOffset = offset;
    }

    public void smoothScrollBy(int distance, int duration) {
        // innerList stays null until initInnerList runs after the superclass constructor returns,
        // so the guards in these wrappers cover any call made before then.
        if (innerList != null)
            innerList.smoothScrollBy(distance, duration);
    }

    public void addHeaderView(View v) {
        if (innerList != null)
            innerList.addHeaderView(v);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        if (innerList != null) {
            innerList.setOnScrollListener(onScrollListener);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (innerList != null)
            innerList.setOnItemClickListener(listener);
    }

    public void setAdapter(ListAdapter adapter) {
        if (innerList != null)
            innerList.setAdapter(adapter);
    }

    public int getHeaderViewsCount() {
        if (innerList != null)
            return innerList.getHeaderViewsCount();
        else
            return 0;
    }

    public View getListChildAt(int index) {
        if (innerList != null)
            return innerList.getChildAt(index);
        else
            return null;
    }

    public void addFooterView(View b) {
        if (innerList != null)
            innerList.addFooterView(b);
    }

    public int getFirstVisiblePosition() {
        if (innerList != null)
            return innerList.getFirstVisiblePosition();
        else
            return 0;
    }

    public void setSelection(int selection) {
        if (innerList != null)
            innerList.setSelection(selection);
    }

    public void removeFooterView(View b) {
        if (innerList != null) {
            innerList.removeFooterView(b);
        }
    }

    public int getLastVisiblePosition() {
        if (innerList != null)
            return innerList.getLastVisiblePosition();
        else
            return 0;
    }

    /**
     * The frame keeps no background of its own; colors, drawables and resources go to the inner
     * list, and the pinned view is left untouched.
     */
    @Override
    public void setBackgroundColor(int color) {
        // intercept.
        if (innerList != null)
            innerList.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // intercept.
        if (innerList != null)
            innerList.setBackgroundDrawable(background);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // intercept.
        if (innerList != null)
            innerList.setBackgroundResource(resid);
    }

}
