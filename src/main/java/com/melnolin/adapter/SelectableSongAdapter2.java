/*
 * Backs a song list with one tick per row and a select-all button, storing the ticks in the
 * checked array by position. Rows are drawn by CheckableItemHolder2, which is given this adapter.
 * Each press of the button flips allSelected, rewrites every tick and redraws the list.
 * resetChecked must be called once the song count is known, since no tick is stored before then.
 * getCheckedSongs collects the ticked songs' records in list order.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melnolin.datamodel.DmNSong;
import com.melnolin.framework.core.BaseListAdapter;
import com.melnolin.framework.database.DbTable;
import com.melnolin.holder.CheckableItemHolder2;

import java.util.ArrayList;

/**
 * 可选歌曲的 List Adapter.
 * 
 */
public class SelectableSongAdapter2 extends BaseListAdapter implements View.OnClickListener {

	// 歌曲列表
	DmNSong songs = null;

	// 歌曲勾选状态
	boolean checked[] = null;

	// 是否全选
	Button selectAllButton = null;

	// 全选状态
	boolean allSelected = false;

	public SelectableSongAdapter2(Context context, DmNSong songs, Button selectAllButton) {
		super(context);

		// 保存歌曲列表对象
		this.songs = songs;
		this.selectAllButton = selectAllButton;
		// The adapter handles the button's clicks itself.
		this.selectAllButton.setOnClickListener(this);
	}

	/**
	 * 清理内部数据
	 */
	public void clear() {
		if (songs != null) {
			songs = null;
		}
	}

	/**
	 * 自定义函数:设置指定位置的勾选状态的方法
	 * 
	 * @param index 索引
	 * @param bChecked 勾选状态
	 */
	public void setChecked(int index, boolean bChecked) {
		// Out-of-range indexes and a missing array are ignored. allSelected is not touched here,
		// so the button's next press flips its own last state regardless of the rows.
		if (checked != null && index >= 0 && index < checked.length) {
			checked[index] = bChecked;
		}
	}

	/**
	 * 自定义函数:判断指定位置是否选中
	 * 
	 * @param index 索引值
	 * @return 布尔值
	 */
	public boolean isChecked(int index) {
		if (checked != null && index >= 0 && index < checked.length) {
			return checked[index];
		}else{
			return false;
		}
	}

	/**
	 * 自定义函数:获取歌曲名称.
	 * 
	 * @param index 索引
	 * @return 歌曲名称
	 */
	public String getSongName(int index) {
		String strTrackName = " ";

		if (songs != null && index >= 0 && index < songs.getCount()) {
			strTrackName = songs.getSong(index).getValue("songname");
		}

		return strTrackName;
	}

	/**
	 * 重置勾选状态，默认都不选中
	 */
	public void resetChecked() {
		if (getCount() > 0) {
			// Starts a fresh array with every flag false. With zero songs the array is dropped, so
			// isChecked returns false for every index.
			checked = new boolean[getCount()];
		} else {
			checked = null;
		}
	}

	/**
	 * 自定义函数:获取歌手名称.
	 * 
	 * @param index 索引
	 * @return 歌手名称
	 */
	public String getSingerName(int index) {
		String strSingerName = " ";

		if (songs != null && index >= 0 && index < songs.getCount()) {
			strSingerName = songs.getSong(index).getValue("singername");
		}

		return strSingerName;
	}

	/**
	 * 自定义函数:获取选中的歌曲(整首).
	 * 
	 * @return 选中的歌曲(整首)
	 */
	public DbTable[] getCheckedSongs() {
		DbTable[] arrDT = null;

		// Returns null when no array exists, and an empty array when none is ticked. For example,
		// ticks at rows 0 and 2 of 4 yield those two records in that order.
		if (checked != null && checked.length > 0) {
			// 将选中歌曲临时盛放在 List 中
			ArrayList<DbTable> listChecked = new ArrayList<DbTable>();

			// 将选中的歌曲添加到 List 中
			for (int i = 0; i < checked.length; i++) {
				if (checked[i]) {
					listChecked.add(songs.getSong(i));
				}
			}

			// 将数据写入数组中
			arrDT = listChecked.toArray(new DbTable[listChecked.size()]);
		}
		return arrDT;
	}

	/*
	 * 继承自 BaseListAdapter
	 */

	@Override
	public int getCount() {
		return songs == null ? 0 : songs.getCount();
	}

	@Override
	public Object getItem(int index) {
		return songs == null ? null : songs.getSong(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		CheckableItemHolder2 noItemHolder = null;
		
		if (convertView == null) {
			// 新建 View 和 ViewHolder
			noItemHolder = new CheckableItemHolder2(context, this);
			noItemHolder.initViews();
			view = noItemHolder.getRootView();
			view.setTag(noItemHolder);
		} else {
			// 直接从 Tag 中获取已有的 ViewHodler
			noItemHolder = (CheckableItemHolder2) convertView.getTag();
		}
		
		// 更新 Holder 内容
		noItemHolder.bind(position);
		
		return view;
	}

	@Override
	public void onClick(View view) {
		// 改变全选状态，并且刷新视图
		if (view == selectAllButton) {
			// The first press selects all, the second clears all, and so on.
			allSelected = !allSelected;

			if (checked != null && checked.length > 0) {
				for (int i = 0; i < checked.length; i++) {
					checked[i] = allSelected;
				}
			}

			// Redraws so every visible row shows the new ticks.
			notifyDataSetChanged();
		}
	}
}
