/*
 * Backs a list that shows either albums or gedan entries from one DmFileList, with the mode chosen
 * once by the type passed to the constructor. type must equal R.id.VCRecAlbum or R.id.VCRecGedan.
 * It picks the id and name keys, the image category handed to UrlBuilder, and the code given to
 * the image view. With any other type, names stay a single space, URLs and paths are null and no
 * image is loaded. Rows are HolderSongList views bound to this adapter, which also serves as their
 * image CacheCallbacks.
 */
package com.melnolin.adapter;

import com.melnolin.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.datamodel.DmFileList;
import com.melnolin.framework.bcache.BCacheImageView;
import com.melnolin.framework.bcache.CacheCallbacks;
import com.melnolin.framework.core.BaseListAdapter;
import com.melnolin.holder.HolderSongList;
import com.melnolin.tool.UrlBuilder;

/**
 ********************************************************
 * 
 * @fileName AlbumGedanAdapter.java
 * @description Adapter for album or gedan list
 * 
 ********************************************************
 */
public class AlbumGedanAdapter extends BaseListAdapter implements
		CacheCallbacks {

	/**
	 * Screen id that selects album or gedan mode; it stays -1 until the constructor sets it.
	 */
	int type = -1;
	DmFileList dataSource = null;

	public AlbumGedanAdapter(Context context, int ResType, DmFileList Data) {
		super(context);
		this.type = ResType;
		this.dataSource = Data;

	}

	private String getAlbumId(int position) {
		return (dataSource != null && (position >= 0 && position < dataSource
				.getCount()) ? dataSource.getSubItem(position).getValue(
				"albumid") : null);
	}

	private String getGedanId(int position) {
		return (dataSource != null && (position >= 0 && position < dataSource
				.getCount()) ? dataSource.getSubItem(position).getValue(
				"gedanid") : null);
	}

	public String getName(int position) {
		String text = " ";
		// The name defaults to a single space when the position is out of range or the type
		// matches neither mode.
		if (dataSource != null && (position >= 0 && position < dataSource
				.getCount())) {
			if (type == R.id.VCRecAlbum) {
				text = dataSource.getSubItem(position).getValue("albumname");
			} else if (type == R.id.VCRecGedan) {
				text = dataSource.getSubItem(position).getValue("gedanname");
			}
		}
		return text;
	}

	@Override
	public String getUrl(int resType, int position) {
		// Album mode builds the URL from albumid and gedan mode from gedanid; getLocalPath mirrors
		// this branch for the cache file path.
		if (type == R.id.VCRecAlbum) {
			return UrlBuilder.getImageUrl("103", getAlbumId(position), "s_");

		} else if (type == R.id.VCRecGedan) {
			return UrlBuilder.getImageUrl("104", getGedanId(position), "s_");
		}
		return null;
	}

	public void clear() {
		// Dropping the list makes getCount return 0 and every lookup return its default.
		if (dataSource != null)
			dataSource = null;
	}

	public void loadImage(int id, BCacheImageView view, int position) {
		if (dataSource != null
				&& (id >= 0 && id < dataSource.getCount())) {
			if (type == R.id.VCRecAlbum) { // 专辑
				view.loadImage(24608, id, position, true, false, this);
			} else if (type == R.id.VCRecGedan) { // 歌单
				view.loadImage(24592, id, position, true, false, this);
			}
		}
	}

	public String getReason(int position) {
		String text = "暂无";
		// Both modes read the reason key through getSong. The placeholder text is kept when the
		// position is out of range or no mode matches.
		if (dataSource != null && (position >= 0 && position < dataSource
				.getCount())) {
			if (type == R.id.VCRecAlbum) { // 专辑
				text = dataSource.getSong(position).getValue("reason");
			} else if (type == R.id.VCRecGedan) { // 歌单
				text = dataSource.getSong(position).getValue("reason");
			}
		}
		return text;
	}

	@Override
	public String getLocalPath(int resType, int position) {
		if (type == R.id.VCRecAlbum) {
			return UrlBuilder.buildImageUrl("103", getAlbumId(position), "s_");

		} else if (type == R.id.VCRecGedan) {
			return UrlBuilder.buildImageUrl("104", getGedanId(position), "s_");
		}
		return null;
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
		return dataSource == null ? 0 : dataSource.getSubItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderSongList albumHolder = null;
		if (convertView == null) {
			albumHolder = new HolderSongList(context);
			albumHolder.createView();
			convertView = albumHolder.getView();
			convertView.setTag(albumHolder);
		} else {
			albumHolder = (HolderSongList) convertView.getTag();
		}

		// The holder reads its row's texts and image through this adapter at bind time.
		albumHolder.bind(position, this);

		return convertView;
	}

}
