/*
 * Runs an accordion song list drawn with MyMusicRecentListenHolder rows. The single expanded row
 * is tracked in selectedPosition and mirrored per position in checked. An editMode flag is exposed
 * through setEditMode and getEditMode, and resetChecked turns it off whenever no row is expanded.
 * Rows get content and an expanded state only after resetChecked has sized the array. deleteSong
 * clears the row's expansion and hands the song to the model as pending, with a load request.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.datamodel.DmNSong;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.ui.xlistview.AccordionAdapter;
import com.melnolin.framework.ui.xlistview.AccordionListView;
import com.melnolin.holder.MyMusicRecentListenHolder;

/**
 * 我的音乐-歌曲-edit 适配器
 * 
 */
public class MyMusicSongEditAdapter extends AccordionAdapter {
	// 标签
	String tag = MyMusicSongEditAdapter.class.getSimpleName();

	// 数据模型
	DmNSong songs = null;

	// 单选按钮的目标状态
	boolean []checked;
	
	// 当前展开的位置
	int selectedPosition = -1;
	
	// 是否处于编辑状态
	boolean editMode = false;
	
	public MyMusicSongEditAdapter(Context context, AccordionListView namListView, DmNSong songs) {
		super(context, namListView);
		
		this.songs = songs;
	}

	// 重置勾选状态
	public void resetChecked(){
		if(songs != null && songs.getCount() > 0){
			checked = null;
			checked = new boolean[songs.getCount()];
			if(selectedPosition >= 0){
				checked[selectedPosition] = true;
			}else{
				// If no row is expanded, edit mode ends too. For example, after a reload with
				// nothing open, editMode becomes false.
				editMode = false;
			}
		}
	}
	
	/*
	 * Adapter类的Overriding
	 */
	
	@Override
	public void onItemExpanded(View expandedView, int position) {
		if(expandedView != null){
			MyMusicRecentListenHolder h = (MyMusicRecentListenHolder)expandedView.getTag();
			h.expand();
		}
		// The position is stored even when no view is passed, so getView can restore it later.
		selectedPosition = position;
		checked[position] = true;
	}
	
	@Override
	public void onItemCollapsed(View collapsedView, int position) {
		if(collapsedView != null){
			MyMusicRecentListenHolder h = (MyMusicRecentListenHolder)collapsedView.getTag();
			h.collapse();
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
	 * @param position 可视元素的位置
	 * @return 歌曲名称
	 */
	public String getVisibleView(int position){
		if(songs != null && position >= 0 && position < songs.getCount()){
			return songs.getSong(position).getValue("songname");
		}
		else
		{
			// A single space comes back for an invalid position or a missing model.
			return " ";
		}
				
	}

	public void setEditMode(boolean editMode)
	{
		this.editMode = editMode;
	}

	public boolean getEditMode()
	{
		return this.editMode;
	}
	
	

	/**
	 * 获取歌手名称
	 * 
	 * @param index 索引
	 * @return 歌手名称
	 */
	public String getSingerName(int index) {

		String strTrackName = null;
		if (songs != null && index >= 0 && index < songs.getCount()) {
			strTrackName = songs.getSong(index).getValue("singername");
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
		return songs == null ? null : songs.getSong(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		MyMusicRecentListenHolder localSongItemHolder = null;
		
		if (convertView == null) {
			// 新建 View 和 ViewHolder
			localSongItemHolder = new MyMusicRecentListenHolder(getContext(), this);
			localSongItemHolder.initViews();
			view = localSongItemHolder.getRootView();
			view.setTag(localSongItemHolder);
		} else {
			// 直接从 Tag 中获取已有的 ViewHodler
			localSongItemHolder = (MyMusicRecentListenHolder) convertView.getTag();
		}
		
		// Until resetChecked has run, views are returned unbound and their expanded state is left
		// untouched.
		if(checked != null){
			// 更新 Holder 内容
			localSongItemHolder.bind(position, checked[position]);
			
			// 保持展开和非展开状态
			setExpanded(checked[position], view);
		}
		
		return view;
	}

	/**
	 * 删除列表中的响应项
	 * 
	 * @param index 删除的索引位置
	 */
	public void deleteSong(int index){
		if(songs != null && index >= 0 && index < songs.getCount()){
			// 重置展开状态
			selectedPosition = -1;
			// Drops the expansion state for this row before the model is asked to load.
			checked[index] = false;
			
			DbTable[] pendingSongs = new DbTable[1];
			pendingSongs[0] = songs.getSong(index);
			
			songs.setPendingSongs(pendingSongs);
			
			// The song goes to the model as the only pending item, with fixed request codes for
			// the load.
			songs.requestLoad(536870912, 8);
		}
	}

	/**
	 * 清理内部数据
	 */
	public void clear(){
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
