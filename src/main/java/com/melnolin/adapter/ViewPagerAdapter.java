/*
 * Feeds a fixed list of prebuilt views to a ViewPager and uses each view itself as its page key.
 * instantiateItem attaches the view for the given position and returns it, isViewFromObject
 * matches by identity, and destroyItem detaches the view for that position. The list must
 * therefore not change while the pager uses it.
 */
package com.melnolin.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    /** 界面列表 */
    private List<View> pages;

    public ViewPagerAdapter(List<View> views) {
        pages = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page by position rather than through the object argument; the two are the
        // same view while the list is unchanged.
        container.removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position), 0);
        // Returning the view itself is what lets isViewFromObject compare by identity.
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
