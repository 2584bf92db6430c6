/*
 * Drives an accordion list of the user's songs, drawn with RingtoneItemHolder, where
 * selectedPosition records the single expanded row. The checked array mirrors that per position,
 * so getView can restore each recycled row's expanded or collapsed state. The accordion keeps both
 * in step through onItemExpanded and onItemCollapsed. resetChecked rebuilds the array after the
 * data changes while keeping the expanded row. The adapter also checks whether a song is the
 * phone's current ringtone, and deletes a song after a confirmation dialog by giving it to the
 * model as pending and requesting a load.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.custom.component.NSongDeleteConfirmDialog;
import com.melnolin.datamodel.DmNSong;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.ui.xlistview.AccordionAdapter;
import com.melnolin.framework.ui.xlistview.AccordionListView;
import com.melnolin.holder.RingtoneItemHolder;

/**
 * 我的音乐-歌曲 适配器
 * 
 */
public class MyMusicSongAdapter extends AccordionAdapter {
	// 标签
	String tag = MyMusicSongAdapter.class.getSimpleName();

	// 数据模型
	DmNSong songs = null;

	// 单选按钮的目标状态
	boolean []checked;
	
	// 当前展开的位置
	int selectedPosition = -1;
	
	public MyMusicSongAdapter(Context context, AccordionListView namListView, DmNSong songs) {
		super(context, namListView);
		
		this.songs = songs;
	}

	/**
	 * 获得一首歌曲在列表中的索引
	 * 
	 * @param song 歌曲对象
	 * @return  索引
	 */
	public int indexOfSong(DbTable song){
		// Songs match on their songid value. The first match wins, and -1 means no match or no
		// data.
		if(song != null && this.songs != null && this.songs.getCount() > 0){
			for(int i = 0; i < this.songs.getCount(); i++){
				// 以 songid 判断是否为同一首歌曲
				if(song.getValue("songid").equals(this.songs.getSong(i).getValue("songid"))){
					return i;
				}
			}
		}
		
		return -1;
	}
	
	// 重置勾选状态
	public void resetChecked(){
		// Resizes the array to the current data. For example, after a reload to 10 songs with row
		// 4 expanded, the new array has only index 4 set, so that row stays open. With no songs
		// the old array is kept.
		if(songs != null && songs.getCount() > 0){
			checked = null;
			checked = new boolean[songs.getCount()];
			if(selectedPosition >= 0){
				checked[selectedPosition] = true;
			}
		}
	}
	
	/*
	 * Adapter类的Overriding
	 */
	
	@Override
	public void onItemExpanded(View expandedView, int position) {
		if(expandedView != null){
			RingtoneItemHolder h = (RingtoneItemHolder)expandedView.getTag();
			h.showSelected();
		}
		// Recorded even when no view is passed, so getView can expand the row later when it
		// scrolls into view.
		selectedPosition = position;
		checked[position] = true;
	}
	
	@Override
	public void onItemCollapsed(View collapsedView, int position) {
		if(collapsedView != null){
			RingtoneItemHolder h = (RingtoneItemHolder)collapsedView.getTag();
			h.showNormal();
		}
		// Only one row is tracked, so collapsing any row clears the selection.
		selectedPosition = -1;
		checked[position] = false;
	}
	
	@Override
	public int getExpandedPosition() {
		return selectedPosition;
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
		RingtoneItemHolder ringToneItemHolder = null;
		
		// The holder's content and the expanded state are applied on every call, since a recycled
		// view may come from a row with a different state.
		if (convertView == null) {
			// 新建 View 和 ViewHolder
			ringToneItemHolder = new RingtoneItemHolder(getContext(), this);
			ringToneItemHolder.createView();
			view = ringToneItemHolder.getView();
			view.setTag(ringToneItemHolder);
		} else {
			// 直接从 Tag 中获取已有的 ViewHodler
			ringToneItemHolder = (RingtoneItemHolder) convertView.getTag();
		}
		
		// 更新 Holder 内容
		ringToneItemHolder.bind(position, checked[position]);
		
		// 保持展开和非展开状态
		setExpanded(checked[position], view);
		
		return view;
	}

	
	/**
	 * 可视元素是否为歌曲名称，而不是加载更多，刷新之类的元素.
	 * 
	 * @param position 可视元素的位置
	 * @return 布尔值
	 */
	public boolean getVisibleView(int position){
		if(songs != null && position >= 0 && position < songs.getCount()){
			String strSongId = songs.getSong(position).getValue("songid");
			//歌曲名称设置或者"加载更多"、"刷新"按钮设置为以"-"开头.
			if(strSongId == null || (strSongId != null && strSongId.startsWith("-"))){
				return false;
			}else{
				return true;
			}
		}
				
		return false;
	}

	/**
	 * 获取歌曲名称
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
	 * 获取歌手名称
	 * 
	 * @param index 索引
	 * @return 歌手名称
	 */
	public String getSingerName(int index) {

		// Unlike getSongName and getSongId, the fallback here is null rather than a single space.
		String strTrackName = null;
		if (songs != null && index >= 0 && index < songs.getCount()) {
			strTrackName = songs.getSong(index).getValue("singername");
		}
		
		return strTrackName;
	}
	
	/**
	 * 获取歌曲Id
	 * 
	 * @param index 索引
	 * @return 歌曲Id
	 */
	public String getSongId(int index) {

		String strTrackName = " ";
		if (songs != null && index >= 0 && index < songs.getCount()) {
			strTrackName = songs.getSong(index).getValue("songid");
		}
		
		return strTrackName;
	}
	
	/**
	 * 获取歌曲路径.
	 * 
	 * @param index 索引
	 * @return 路径
	 */
	public String getSongPath(int index)
	{
		String strPath = null;
		if(songs != null && index >= 0 && index < songs.getCount()){
			strPath = songs.getSong(index).getValue("path");
		}
		
		return strPath;
	}
	
	/**
	 * 该位置的歌曲是否为手机当前的铃声
	 * 
	 * @param position 索引
	 */
	public boolean isSelected(int position) {
		String path = getSongPath(position);
		// The system's current ringtone URI comes from RingtoneManager. If either this song's path
		// or that URI is missing, the answer is false.
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_RINGTONE);
		if (path == null || ringtone == null) {
			return false;
		}
		boolean selected = false;
		// The ringtone URI is queried for its file-path column and the first row is compared with
		// this song's path. The cursor is closed after that single read.
		Cursor cursor = getContext().getContentResolver().query(ringtone, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			selected = cursor.moveToFirst() && path.equals(cursor.getString(0));
			cursor.close();
		}
		return selected;
	}

	/**
	 * 在删除之前进行确认删除选择，给用户一个个缓冲时间，避免用户点错
	 * 
	 * @param index 索引
	 */
	public void confirmDelete(final int index){
		// The dialog is shown only for a valid index. The index is captured for the confirm
		// callback, which runs later.
		if(songs != null && index >= 0 && index < songs.getCount()){
			// 询问是否删除
			NSongDeleteConfirmDialog dialog = new NSongDeleteConfirmDialog(getContext(),
					new NSongDeleteConfirmDialog.ConfirmListener(){
						@Override
						public void onDeleteSongConfirmed() {
							// 重置展开状态
							onItemCollapsed(null, index);
							// Deletes that song's record, then asks for a reload.
							DbTable[] arrayOfDbTable = new DbTable[1];
							// The collapse above clears selectedPosition and this row's flag
							// before the model loads again. The song is then passed as the only
							// pending item, with fixed request codes for the load.
							arrayOfDbTable[0] = songs.getSong(index);
							songs.setPendingSongs(arrayOfDbTable);
							songs.requestLoad(536870912, 6);
						}
					});
			
			// 歌曲名字
			DbTable dt = songs.getSong(index);
			if(dt != null){
				// The prompt joins a fixed prefix, the song's name and a question mark. It is
				// skipped when the record is missing.
				dialog.setMessage("\u662f\u5426\u786e\u5b9a\u5220\u9664\u6b4c\u66f2-" + dt.getValue("songname") + "?");
			}
			dialog.show();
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
		// With the expansion state also cleared, a later reuse starts with no row open.
		selectedPosition = -1;
	}
}
