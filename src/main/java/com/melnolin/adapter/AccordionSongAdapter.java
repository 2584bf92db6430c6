/*
 * Adapts a DmFileList of songs to an AccordionListView in which a row can be opened to show extra
 * actions. The boolean array selected mirrors the expanded state of each row, and getView reads it
 * to restore expansion on recycled views, while selectedPosition remembers the open row for
 * getExpandedPosition. refreshSelection must run after the data is set and before rows are drawn,
 * because getView indexes selected directly. reset drops the data and all selection state, after
 * which getCount reports 0.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.datamodel.DmFileList;
import com.melnolin.framework.ui.xlistview.AccordionAdapter;
import com.melnolin.framework.ui.xlistview.AccordionListView;
import com.melnolin.holder.RecArtistDetailHolder;

/*******************************************************************************
 * @fileName AccordionSongAdapter
 * @description 可展开的单曲列表
 * 
 ******************************************************************************/
public class AccordionSongAdapter extends AccordionAdapter {
	/**
	 * Index of the expanded row, or -1 when none is open; refreshSelection re-marks it in each
	 * newly built selected array.
	 */
	int selectedPosition = -1;
	boolean[] selected;
	boolean allSelected = false;
	DmFileList dataSource = null;

	public AccordionSongAdapter(Context context, AccordionListView list,
			DmFileList Data) {
		super(context, list);
		this.dataSource = Data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecArtistDetailHolder holder;
		if (convertView == null) {
			holder = new RecArtistDetailHolder(getContext(), this);
			holder.initViews();
			convertView = holder.getView();
			convertView.setTag(holder);
		} else {
			holder = (RecArtistDetailHolder) convertView.getTag();
		}
		holder.bind(position);
		// Rows are recycled, so the expanded state is reapplied from selected on every bind;
		// otherwise a reused view would keep the state of the row it last showed.
		setExpanded(selected[position], convertView);
		return convertView;
	}

	public String getVisibleView(int position) {
		// Falls back to a single space when there is no data, the position is outside 0..count-1,
		// or the item at the position is null.
		String text = (dataSource != null && (position >= 0 && position < dataSource
				.getCount())) ? (dataSource.getSubItem(position) != null ? dataSource
				.getSubItem(position).getValue("songname") : " ")
				: " ";
		return text;

	}

	@Override
	public void onItemExpanded(View view, int position) {
		if (view != null) {
			RecArtistDetailHolder holder = (RecArtistDetailHolder) view
					.getTag();
			// Opening a row refreshes its favorite status through the row's holder before the
			// position is recorded as the open one.
			holder.loadFavoriteStatus();
		}
		selectedPosition = position;
		selected[position] = true;
	}

	public void setAllSelected(boolean sall) {
		allSelected = sall;
	}

	public boolean isAllSelected() {
		return allSelected;
	}

	public String getSingerName(int position) {
		return (dataSource != null && (position >= 0 && position < dataSource
				.getCount())) ? (dataSource.getSubItem(position) != null ? dataSource
				.getSubItem(position).getValue("singername") : "暂无")
				: "暂无";
	}

	public void reset() {
		selected = null;
		selectedPosition = -1;
		dataSource = null;
		allSelected = false;
	}

	@Override
	public void onItemCollapsed(View view, int position) {
		if (view != null) {
			RecArtistDetailHolder holder = (RecArtistDetailHolder) view
					.getTag();
			holder.showCollapsed();
		}
		selectedPosition = -1;
		selected[position] = false;
	}

	@Override
	public int getExpandedPosition() {
		return selectedPosition;
	}

	public void refreshSelection() {
		if (dataSource != null && dataSource.getCount() > 0) {
			selected = null;
			// Rebuilds selected at the current count, all false, then re-marks the remembered open
			// row; for example, count 5 and selectedPosition 2 give [false, false, true, false,
			// false]. With no open row, allSelected is cleared. Null or empty data leaves the old
			// array in place.
			selected = new boolean[dataSource.getCount()];
			if (selectedPosition >= 0) {
				selected[selectedPosition] = true;
			} else {
				allSelected = false;
			}
		}

	}

	@Override
	public int getCount() {
		return dataSource == null ? 0 : dataSource.getCount();
	}

	@Override
	public Object getItem(int position) {
		return dataSource.getSubItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
