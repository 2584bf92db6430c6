/*
 * Lists folders from a FolderModel in a plain list with CloudItemHolder rows, without the open-row
 * state of the accordion version. containsFolder refreshes the model's count before scanning for
 * an exact name match. The name and song-count getters return fallback text for positions outside
 * the list. release drops the model, so every later call sees an empty list.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.datamodel.FolderModel;
import com.melnolin.framework.core.BaseListAdapter;
import com.melnolin.framework.database.DbTable;
import com.melnolin.holder.CloudItemHolder;

public class FolderAdapter extends BaseListAdapter {
    String TAG = FolderAdapter.class.getSimpleName();
	FolderModel folders = null;
	
	public FolderAdapter(Context context, FolderModel folders) {
		super(context);
		this.folders = folders;
	}

	public String getFolderName(int position) {
		// A released model or an out-of-range position yields a single space.
		return (folders != null && (position >= 0) && ( position < folders.getCount())) ?
			folders.getEntry(position).getValue("foldername") : " ";
	}
	
	
	public void release() {
		if(folders != null) {
			folders  = null;
		}
	}

	
	public boolean containsFolder(String folderName) {
		if(folders == null || folderName == null) {
			return false;
		}
		
		// updateCount runs first so that the loop bound reflects entries added since the last
		// count; comparison is exact and case-sensitive.
		folders.updateCount();
		for(int i=0;i< folders.getCount();i++) {
			DbTable entry = folders.getEntry(i);
			if(entry != null && 
				folderName.equals(entry.getValue("foldername"))) {

				return true;
			}
		}
		
		return false;
	}



	
	/**
	 * Wraps songnum in parentheses, so 4 becomes (4). An empty or missing value, or an
	 * out-of-range position, gives (0).
	 */
	public String getSongCountLabel(int position) {
		if((folders != null) && (position >= 0) && ( position < folders.getCount())) {
			String s = folders.getEntry(position).getValue("songnum");
			return ((s != null) && (s.length() > 0)) ? "(" + s + ")" :"(0)";
		}
		return "(0)";
	}

	@Override
	public int getCount() {
		return folders == null? 0 : folders.getCount();
	}

	@Override
	public Object getItem(int position) {
		return folders == null? null : folders.getEntry(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CloudItemHolder holder;
		if(convertView == null) {
			// The holder keeps a reference to this adapter and is stored as the view's tag for
			// reuse by recycled rows.
			holder = new CloudItemHolder(context, this);
			holder.createView();
			convertView = holder.getRootView();
			convertView.setTag(holder);
		}
		else {
			holder = (CloudItemHolder)convertView.getTag();
		}
		holder.bind(position);
		
		return convertView;
	}

}
