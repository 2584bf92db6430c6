/*
 * Backs a singer list from a SearchModel. Rows are HolderSinger views bound by position, and the
 * adapter reads singer id and name from the model, using getTotalCount as the item count. It is
 * also the CacheCallbacks for each singer image: it builds the remote URL and the local cache path
 * from the singer id with UrlBuilder, and it marks every image releasable from memory and from
 * disk.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.datamodel.SearchModel;
import com.melnolin.framework.bcache.BCacheImageView;
import com.melnolin.framework.bcache.CacheCallbacks;
import com.melnolin.framework.core.BaseListAdapter;
import com.melnolin.holder.HolderSinger;
import com.melnolin.tool.UrlBuilder;

/**
 ********************************************************
 * 
 * @fileName SingerAdapter.java
 * @description Adapter for singer list view
 * 
 ********************************************************
 */
public class SingerAdapter extends BaseListAdapter implements CacheCallbacks {
	SearchModel dataSource = null;

	public SingerAdapter(Context context, SearchModel data) {
		super(context);
		this.dataSource = data;
	}

	public String getSingerId(int position) {
		// Returns "-1" rather than null when there is no model or the position is outside
		// 0..total-1, so image URLs and paths are still built from that value.
		return (dataSource != null && (position >= 0 && position < dataSource
				.getTotalCount()) ? dataSource.getItem(position).getValue(
				"singerid") : "-1");
	}

	@Override
	public String getUrl(int cookie1, int position) {
		return UrlBuilder.getImageUrl("102", getSingerId(position), "s_");
	}

	public void clear() {
		// Dropping the model makes getCount return 0 and the getters return their defaults.
		if (dataSource != null)
			dataSource = null;
	}

	public void loadImage(int id, BCacheImageView view, int position) {
		if (dataSource != null
				&& (id >= 0 && id < dataSource.getTotalCount())) {
			view.loadImage(24656, id, position, true, false, this);
		}
	}

	public String getSingerName(int position) {
		// A single space stands in for the name when no item exists at the position.
		return (dataSource != null && (position >= 0 && position < dataSource
				.getTotalCount()) ? dataSource.getItem(position).getValue(
				"singername") : " ");

	}

	@Override
	public String getLocalPath(int cookie1, int position) {
		return UrlBuilder.buildImageUrl("102", getSingerId(position), "s_");
	}

	@Override
	public boolean isMemoryReleasable(int cookie1, int position) {
		return true;
	}

	@Override
	public boolean isDiskReleasable(int cookie1, int position) {
		return true;
	}

	@Override
	public int getCount() {
		return dataSource == null ? 0 : dataSource.getTotalCount();
	}

	@Override
	public Object getItem(int position) {
		return dataSource == null ? null : dataSource.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderSinger singerHolder = null;
		// A holder is made for each new row view and stored in its tag, so a recycled view reuses
		// its holder and is simply rebound.
		if (convertView == null) {
			singerHolder = new HolderSinger(context);
			singerHolder.createView();
			convertView = singerHolder.getView();
			convertView.setTag(singerHolder);
		} else {
			singerHolder = (HolderSinger) convertView.getTag();
		}
		singerHolder.bind(position, this);
		return convertView;
	}

}
