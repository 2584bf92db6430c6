/*
 * Serves a fixed list of prebuilt page views to a ViewPager, adding a page to the container when
 * it is created and removing it when it is destroyed. Each page's view serves as its own key, so
 * isViewFromObject is an identity check.
 */
package com.melnolin.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 自定义ViewPagerAdapter
 * 
 */
public class ViewPagerAdapter3 extends PagerAdapter {

	// 界面列表
	private List<View> pages;

	/**
	 * 构造函数 初始化页卡适配器
	 * 
	 * @param pages 页卡
	 */
	public ViewPagerAdapter3(List<View> pages) {
		this.pages = pages;
	}

	/**
	 * 销毁position位置的界面
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view to remove is taken from the list by position, not from the passed object.
		container.removeView(pages.get(position));
	}

	/**
	 * 获取页卡的数量
	 */
	@Override
	public int getCount() {
		return pages == null ? 0 : pages.size();
	}

	/**
	 * 实例化一个界面
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inserted at child index 0, and the view itself is returned as the page key.
		container.addView(pages.get(position), 0);
		return pages.get(position);
	}

	/**
	 * 判断是否由对象生成界面
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
