/*
 * Runs an accordion list of recommended songs from a DmFileList, drawn with RecSingleHolder rows.
 * One row is expanded at a time, tracked in selectedPosition and mirrored per position in checked.
 * Expanding asks the holder to load favourite status, and collapsing returns it to its collapsed
 * look. An editMode flag is kept and switched off by resetChecked whenever no row is expanded.
 * getView reads checked directly, so resetChecked must run with data before rows are drawn.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.datamodel.DmFileList;
import com.melnolin.framework.ui.xlistview.AccordionAdapter;
import com.melnolin.framework.ui.xlistview.AccordionListView;
import com.melnolin.holder.RecSingleHolder;

/**
 * 推荐详情-歌单适配器
 * 
 */
public class SongInfoAdapter2 extends AccordionAdapter {
	// 数据模型
	DmFileList songs = null;

	// 单选按钮的目标状态
	boolean[] checked;

	// 当前展开的位置
	int selectedPosition = -1;
	
	// 是否编辑状态
	boolean editMode = false;

	public SongInfoAdapter2(Context context, AccordionListView namListView,
			DmFileList songs2) {
		super(context, namListView);

		this.songs = songs2;
	}

	/**
	 * 获取是否处于编辑状态
	 * 
	 * @return 编辑状态
	 */
	public boolean getEditMode() {
		return editMode;
	}

	/**
	 * 设置编辑状态
	 * 
	 * @param editMode 是否编辑状态
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	// 重置勾选状态
	public void resetChecked() {
		if (songs != null && songs.getCount() > 0) {
			checked = null;
			checked = new boolean[songs.getCount()];
			// For example, after 12 songs load with row 3 expanded, only index 3 is set. With
			// nothing expanded, edit mode is switched off instead.
			if (selectedPosition >= 0) {
				checked[selectedPosition] = true;
			} else {
				editMode = false;
			}
		}
	}

	/*
	 * Adapter类的Overriding
	 */

	@Override
	public void onItemExpanded(View expandedView, int position) {
		if (expandedView != null) {
			RecSingleHolder h = (RecSingleHolder) expandedView.getTag();
			// Favourite status is loaded when the row opens.
			h.loadFavoriteStatus();
		}
		selectedPosition = position;
		checked[position] = true;
	}

	@Override
	public void onItemCollapsed(View collapsedView, int position) {
		if (collapsedView != null) {
			RecSingleHolder h = (RecSingleHolder) collapsedView.getTag();
			h.showCollapsed();
		}
		selectedPosition = -1;
		checked[position] = false;
	}

	@Override
	public int getExpandedPosition() {
		return selectedPosition;
	}

	/**
	 * 获取歌曲名称.
	 * 
	 * @param position
	 *            可视元素的位置
	 * @return 歌曲名称
	 */
	public String getVisibleView(int position) {
		if (songs != null && position >= 0 && position < songs.getCount()) {
			return songs.getSubItem(position).getValue("songname");
		} else {
			return " ";
		}

	}

	/**
	 * 获取歌曲风格.
	 * 
	 * @param index
	 *            索引
	 * @return 歌曲风格
	 */
	public String getSongStyle(int index) {
		// Starts from a fixed placeholder text, kept when the index is invalid or the model is
		// gone.
		String strReason = "\u6682\u65e0";
		if (songs != null && index >= 0 && index < songs.getCount()) {
			strReason = songs.getSubItem(index).getValue("songstyle");
		}

		return strReason;
	}

	/**
	 * 获取歌手名称
	 * 
	 * @param index
	 *            索引
	 * @return 歌手名称
	 */
	public String getSingerName(int index) {

		// Unlike getVisibleView, the fallback here is null.
		String strTrackName = null;
		if (songs != null && index >= 0 && index < songs.getCount()) {
			strTrackName = songs.getSubItem(index).getValue("singername");
		}

		return strTrackName;
	}

	/*
	 * 继承自 AccordionAdapter
	 */

	@Override
	public int getCount() {
		return songs == null ? 0 : songs.getCount();
	}

	@Override
	public Object getItem(int index) {
		return songs == null ? null : songs.getSubItem(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		RecSingleHolder h = null;
		if (convertView == null) {
			// 新建 View 和 RecSingleHolder
			h = new RecSingleHolder(getContext(), this);
			h.initViews();
			view = h.getView();
			view.setTag(h);
		} else {
			h = (RecSingleHolder) convertView.getTag();
		}

		// The holder is bound first, then the stored expanded state is applied to the possibly
		// recycled view.
		h.bind(position, this);

		// 保持展开和非展开状态
		setExpanded(checked[position], view);

		return view;
	}

	/**
	 * 清理内部数据
	 */
	public void clear() {
		if (songs != null) {
			songs = null;
		}

		// 清空展开状态
		checked = null;
		selectedPosition = -1;
		// After clear, getCount is zero and edit mode is off.
		editMode = false;
	}
}
