/*
 * Backs an album list: each row is an AlbumHolder bound to this adapter, which reads album id,
 * name, singer and publish time from a DmFileList by position. The adapter is also the
 * CacheCallbacks for the row images. A BCacheImageView started by loadImage asks it for the remote
 * URL and the local cache path, both built by UrlBuilder from the album id, and is told that every
 * image may be released from memory and from disk.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.datamodel.DmFileList;
import com.melnolin.framework.bcache.BCacheImageView;
import com.melnolin.framework.bcache.CacheCallbacks;
import com.melnolin.framework.core.BaseListAdapter;
import com.melnolin.holder.AlbumHolder;
import com.melnolin.tool.UrlBuilder;

/**
 ********************************************************
 * 
 * @fileName AlbumAdapter.java
 * @description Adapter for album list
 * 
 ********************************************************
 */
public class AlbumAdapter extends BaseListAdapter implements CacheCallbacks {
	DmFileList dataSource = null;

	public AlbumAdapter(Context context, DmFileList data) {
		super(context);
		this.dataSource = data;
	}

	private String getAlbumId(int position) {
		// Null for missing data or a position outside 0..count-1; getUrl and getLocalPath then
		// build from a null id.
		return (dataSource != null && (position >= 0 && position < dataSource
				.getCount()) ? dataSource.getSubItem(position).getValue(
				"albumid") : null);
	}

	public String getAlbumName(int position) {
		return (dataSource != null && (position >= 0 && position < dataSource
				.getCount()) ? dataSource.getSubItem(position).getValue(
				"albumname") : " ");
	}

	@Override
	public String getUrl(int type, int position) {
		return UrlBuilder.getImageUrl("103", getAlbumId(position), "s_");
	}

	public void loadImage(int id, BCacheImageView view, int position) {
		if (dataSource != null
				&& (id >= 0 && id < dataSource.getCount())) {
			// The id argument is range-checked against the item count before the view loads; this
			// adapter is passed as the callbacks the view uses for the image's URL and path.
			view.loadImage(24640, id, position, true, false, this);
		}
	}

	public String getSingerName(int position) {
		// Returns the placeholder text when there is no item at the position; getPubTime does the
		// same.
		return (dataSource != null && (position >= 0 && position < dataSource
				.getCount()) ? dataSource.getSubItem(position).getValue(
				"singername") : "暂无");
	}

	@Override
	public String getLocalPath(int resType, int position) {
		return UrlBuilder.buildImageUrl("103", getAlbumId(position), "s_");
	}

	public String getPubTime(int position) {
		return (dataSource != null && (position >= 0 && position < dataSource
				.getCount()) ? dataSource.getSubItem(position).getValue(
				"pubtime") : "暂无");
	}

	@Override
	public boolean isMemoryReleasable(int resType, int position) {
		return true;
	}

	@Override
	public boolean isDiskReleasable(int resType, int position) {
		return true;
	}

	@Override
	public int getCount() {
		return dataSource == null ? 0 : dataSource.getCount();
	}

	@Override
	public Object getItem(int position) {
		return dataSource == null ? null : dataSource.getSubItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AlbumHolder albumHolder = null;
		// A holder is created once for each new row view and recovered from its tag when the list
		// recycles the view, then rebound to the new position.
		if (convertView == null) {
			albumHolder = new AlbumHolder(context);
			albumHolder.initViews();
			convertView = albumHolder.getView();
			convertView.setTag(albumHolder);
		} else {
			albumHolder = (AlbumHolder) convertView.getTag();
		}
		albumHolder.bind(position, this);
		return convertView;
	}

}
