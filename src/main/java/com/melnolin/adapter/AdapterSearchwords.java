package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.melnolin.framework.tool.MD5Util;
import com.melnolin.framework.ui.LVCBase;
import com.melnolin.holder.SearchWordHolder;

import java.util.ArrayList;

/**
 * List adapter over search keywords. The nested filter fills keywords and posts updateTask to
 * refresh this list and the controller.
 */
public class AdapterSearchwords extends BaseAdapter implements Filterable {
	String tag = AdapterSearchwords.class.getSimpleName();
	ArrayList<String> keywords = null;
	private Context context = null;

	private AdapterSearchwords$DMFilter filter = null;
	LVCBase controller = null;
	Runnable updateTask = null;

	public AdapterSearchwords(Context context, LVCBase controller) {
		this.context = context;
		this.controller = controller;
	}

	/**
	 * A null expected hash never matches, so a response without a hash is never accepted by this
	 * check.
	 */
	final boolean matchesHash(byte data[], String md5) {
		return md5 != null && MD5Util.md5(data).equals(md5);
	}

	/**
	 * Returns null when keywords is unset or the position is out of range.
	 */
	public String getWord(int position) {
		String songName = (String) getItem(position);
		return songName == null ? null : songName;
	}

	public void setKeywords(ArrayList<String> keywords) {
		this.keywords = keywords;
	}

	@Override
	public int getCount() {
		return keywords == null ? 0 : keywords.size();
	}

	@Override
	public Filter getFilter() {
		// One filter is created lazily and reused, so its update task is shared across all
		// queries.
		if (filter == null) {
			filter = new AdapterSearchwords$DMFilter(this);
		}
		return filter;
	}

	@Override
	public Object getItem(int position) {
		if (keywords == null || position < 0 || position >= keywords.size()) {
			return null;
		}
		return keywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchWordHolder holder = null;
		// A holder is created once per row view and recovered from the view's tag when the view is
		// reused.
		if (convertView == null) {
			holder = new SearchWordHolder(context, this);
			holder.createView();
			convertView = holder.getView();
			convertView.setTag(holder);
		} else {
			holder = (SearchWordHolder) convertView.getTag();
		}
		holder.bindPosition(position);
		return convertView;
	}

}
