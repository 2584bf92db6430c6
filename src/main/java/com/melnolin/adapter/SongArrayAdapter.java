/*
 * Shows an array of song records drawn with PlayingSongHolder rows, where the array is supplied
 * through setSongs. Lookups read fields from the array by position and return a single space when
 * the index is out of range. indexOfSong finds a song's position by matching its songid.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.framework.core.BaseListAdapter;
import com.melnolin.framework.database.DbTable;
import com.melnolin.holder.PlayingSongHolder;

/**
 * 缓存下载列表适配器
 * 
 */
public class SongArrayAdapter extends BaseListAdapter {
	String tag = SongArrayAdapter.class.getSimpleName();
	
	// 正在下载歌曲列表
	private DbTable[] songs = null;
	private Context localContext = null;
	
	public SongArrayAdapter(Context context) {
		super(context);
		
		// Kept so getView can create holders with it.
		localContext = context;
	}
	
	/**
	 * 获取一首歌曲在列表中的索引
	 * 
	 * @param song 歌曲对象
	 * @return  索引
	 */
	public int indexOfSong(DbTable song){
		// The first record with an equal songid wins; -1 means no match or no array.
		if(song != null && this.songs != null && this.songs.length > 0){
			for(int i = 0; i < this.songs.length; i++){
				// 以 songid 判断是否为同一首歌曲
				if(song.getValue("songid").equals(this.songs[i].getValue("songid"))){
					return i;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * 返回歌曲名称
	 * @param index 索引
	 * @return 歌曲名称
	 */
	public String getSongName(int index){
		String name = " ";
		
		if(songs != null && index >= 0 && index < songs.length){
			name = songs[index].getValue("songname");
		}
		
		return name;
	}

	public void setSongs(DbTable []tables)
	{
		// Only replaces the reference and does not tell the list to redraw.
		songs=tables;
	}

	/**
	 * 获取歌手名称
	 * @param index 索引
	 * @return 歌手名称
	 */
	public String getSingerName(int index) {
		String singerName = " ";
		
		if (songs != null && index >= 0 && index < songs.length) {
			singerName = songs[index].getValue("singername");
		}

		return singerName;
	}
	
	/**
	 * 获取歌曲Id
	 * @param index 索引
	 * @return 歌曲Id
	 */
	public String getSongId(int index) {
		String singerName = " ";
		
		if (songs != null && index >= 0 && index < songs.length) {
			singerName = songs[index].getValue("songid");
		}

		return singerName;
	}
	
	/*
	 * 继承自 BaseListAdapter
	 */

	@Override
	public int getCount() {
		return songs == null ? 0 : songs.length;
	}

	@Override
	public Object getItem(int index) {
		// Unlike the other lookups, an out-of-range index gives null here rather than an exception
		// from the array.
		if(songs == null || ((songs.length <= index) || (index < 0))){
			return null;
		}
		
		return songs[index];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		PlayingSongHolder h = null;
		if (convertView == null) {
			h = new PlayingSongHolder(localContext, this);
			h.initViews();
			view = h.getRootView();
			view.setTag(h);
		} else {
			h = (PlayingSongHolder) convertView.getTag();
		}
		
		// Bound on every call so recycled rows show this position.
		h.bind(position);
		
		return view;
	}

}
