/*
 * Backs a checkbox list of local folder entries from a DmNSong model, keeping one boolean per row
 * in the checked array and keeping a shared select-all CheckBox in step with it. Rows are drawn by
 * CheckboxItemHolder, which receives this adapter. Toggling the select-all box rewrites every
 * row's flag and redraws the list, while setChecked updates the box with its listener detached so
 * the two paths do not trigger each other. resetChecked must run once the data is known, because
 * the checked array is only sized there.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.melnolin.datamodel.DmNSong;
import com.melnolin.framework.core.BaseListAdapter;
import com.melnolin.holder.CheckboxItemHolder;

import java.util.ArrayList;

/**
 * 本地音乐-泛歌曲 適配器
 */
public class LocalFolderAdapter extends BaseListAdapter implements CompoundButton.OnCheckedChangeListener {
	// 標籤
	String tag = LocalFolderAdapter.class.getSimpleName();
	
	// 泛歌曲列表
	DmNSong songs = null;
		
	// 勾選狀態
	boolean []checked = null;
	
	// 全選複選框
	CheckBox selectAllBox = null;
	
	public LocalFolderAdapter(Context context, DmNSong fileTree, CheckBox selectAllBox) {
		super(context);
		
		// 保存文檔樹
		this.songs = fileTree;
		
		this.selectAllBox = selectAllBox;
		// The adapter listens to the select-all box itself, so onCheckedChanged can pass one
		// toggle on to every row.
		this.selectAllBox.setOnCheckedChangeListener(this);
	}
	
	/**
	 * 全部勾選或者取消勾選
	 * @param allChecked true-全部勾選/ false-全部取消勾選
	 */
	private void setAllChecked(boolean allChecked){
		// Does nothing until resetChecked has sized the array.
		if((checked != null) && (checked.length > 0)){
			for(int i = 0; i < checked.length; i++){
				checked[i] = allChecked;
			}
		}
	}
	/*
	 * 自定義函數
	 */

	/**
	 * 自定義函數:獲取文檔樹節點名稱.
	 *
	 * @param position 位置
	 * @return 節點名稱
	 */
	public String getLocalFolderName(int position) {
		// A single space, not null, comes back for an out-of-range position or a missing model.
		String strLocalFolderName = " ";
		
		if (songs != null && position >= 0 && position < songs.getCount()) {
			strLocalFolderName = songs.getSong(position).getValue("localfoldername");
		}
		
		return strLocalFolderName;
	}
	
	/**
	 * 自定義函數:清理內部數據
	 */
	public void clear(){
		if (songs != null) {
			// Only the model reference is dropped; the checked array and the select-all box are
			// left as they are.
			songs = null;
		}
	}
	
	/**
	 * 自定義函數:設置指定位置的勾選狀態的方法
	 * 
	 * @param position 目標位置
	 * @param state 勾選狀態
	 */
	public void setChecked(int position, boolean state) {
		// 必須取消選中監聽器
		selectAllBox.setOnCheckedChangeListener(null);
		
		// 更改指定位置的選中狀態
		if (checked != null && position >= 0 && position < checked.length) {
			checked[position] = state;
		}
		
		// The listener was detached before this point because changing the box here would
		// otherwise run onCheckedChanged and rewrite every row. For example, unticking row 2 while
		// the box is ticked would call setChecked(false) on the box and clear all rows instead of
		// just that one.
		if(state){
			// 選中的情況
			// 如果全部項目選中，則需要勾上複選框
			if((checked != null) && (checked.length > 0)){
				// Ticking one row ticks the box only if every row is now ticked. For example, with
				// three rows where rows 0 and 1 are already ticked, ticking row 2 leaves
				// allChecked true and the box becomes checked.
				boolean allChecked = true;
				for(int i = 0; i < checked.length; i++){
					if(!checked[i]){
						allChecked = false;
						break;
					}
				}
			
				selectAllBox.setChecked(allChecked ? true : false);
			}
		}else{
			// 未選中情況
			// 如果此時複選框是選中的，則需要將其取消選中
			if (selectAllBox.isChecked()) {
				selectAllBox.setChecked(false);
			}
		}
		
		// 重設勾選監聽器
		selectAllBox.setOnCheckedChangeListener(this);
	}
	
	/**
	 * 自定義函數:獲取文檔樹節點對應的文件路徑.
	 *
	 * @param position 位置
	 * @return 文件路徑
	 */
	public String getPath(int position) {
		// Unlike getLocalFolderName, an out-of-range position yields null here.
		String strLocalFolderId = null;
		
		if (songs != null && position >= 0 && position < songs.getCount()) {
			strLocalFolderId = songs.getSong(position).getValue("path");  
		}
		
		return strLocalFolderId;
	}

	/**
	 * 自定義函數:重置勾選狀態，默認都不選中
	 */
	public void resetChecked() {
		// Allocates a fresh array sized to the current count, with every flag false. With zero
		// items the previous array, if any, is kept.
		if (getCount() > 0) {
			checked = new boolean[getCount()];
		}
	}
		
	/**
	 * 自定義函數:至少有一項被選中
	 */
	public boolean hasChecked() {
		boolean valid = false;
		
		if (checked != null && checked.length > 0) {
			for(int i = 0; i < checked.length; i++){
				if(checked[i]){
					valid = true;
					break;
				}
			}
		}
		
		return valid;
	}
	
	/**
	 * 自定義函數:獲取指定位置是否選中
	 * 
	 * @param position 目標位置
	 * @return 布爾值
	 */
	public boolean isChecked(int position) {
		if (checked != null && position >= 0 && position < checked.length) {
			return checked[position];
		}else{
			return false;
		}
	}
	
	/**
	 * 自定義函數:獲取選中的泛歌曲的全部路徑
	 * 
	 * @return 選中的路徑數組
	 */
	public ArrayList<String> getCheckedPaths() {
		ArrayList<String> strArray = null;
		
		// Returns null when no array exists, and an empty list when rows exist but none is ticked.
		// Paths come out in row order.
		if (checked != null && checked.length > 0) {
			// 將選中歌曲路徑臨時盛放在 List 中
			strArray = new ArrayList<String>();
			
			// 將選中的歌曲路徑添加到 List 中
			for (int i = 0; i < checked.length; i++) {
				if (checked[i]) {
					strArray.add(getPath(i));
				}
			}
		}
		return strArray;
	}

	/*
	 * 繼承自 BaseListAdapter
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
		CheckboxItemHolder holder = null;
		
		// A recycled row already carries its holder in the tag, so only new rows build views.
		// Binding runs every time so a reused view shows this position.
		if (convertView == null) {
			// 新建 View 和 ViewHolder
			holder = new CheckboxItemHolder(context, this);
			holder.initViews();
			view = holder.getRootView();
			view.setTag(holder);
		} else {
			// 直接從 Tag 中獲取已有的 ViewHodler
			holder = (CheckboxItemHolder) convertView.getTag();
		}
		
		// 更新 Holder 內容
		holder.bind(position);
		
		return view;
	}

	/**
	 * 勾選狀態改變監聽事件
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView == selectAllBox){
			// 設置全部選中或者不選中
			setAllChecked(isChecked);
			
			// The redraw lets the bound holders pick up the new flags.
			notifyDataSetChanged();
		}
	}
}
