/*
 * Serves a fixed list of prebuilt page views to a ViewPager. instantiateItem adds the view at the
 * given position to the container and returns that same view as the page key. isViewFromObject
 * matches pages by identity, and destroyItem removes the view by position.
 */
package com.melnolin.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter2 extends PagerAdapter {
	private List<View> views = null;

	public ViewPagerAdapter2(final List<View> views) {
		this.views = views;
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return (views == null? 0 : views.size());
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		container.addView(views.get(position), 0);
		// The view itself is returned as the key, which is why isViewFromObject can compare with
		// ==.
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		return (view == object);
	}
}
