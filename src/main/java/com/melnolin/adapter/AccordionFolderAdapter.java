/*
 * Adapts a FolderModel to an AccordionListView, with one CloudPlaylistHolder per folder row. The
 * open-row state lives in two places, selectedPosition and the expanded flag array. The expand and
 * collapse callbacks update both. resetExpandedState rebuilds the array from the model's current
 * count, and getView reads it to bind each row and to tell the base class whether that row is
 * open. moveSongsToFolder and deleteFolder copy one folder's id into the shared model and start a
 * request on it. release drops the model and clears the open-row state.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.datamodel.FolderModel;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.ui.xlistview.AccordionAdapter;
import com.melnolin.framework.ui.xlistview.AccordionListView;
import com.melnolin.holder.CloudPlaylistHolder;

public class AccordionFolderAdapter extends AccordionAdapter {
	String TAG = AccordionFolderAdapter.class.getSimpleName();
	FolderModel folders = null;
	int selectedPosition = -1;
	
	/**
	 * Holds one flag per folder row, indexed by list position. resetExpandedState sizes it from
	 * the model's count, so it has to be rebuilt after the count changes before getView indexes it
	 * again.
	 */
	boolean[] expanded;
	
	public AccordionFolderAdapter(Context context, AccordionListView listView, FolderModel folders) {
		super(context, listView);
		this.folders = folders;
	}

	/**
	 * Allocates a fresh all-false array at the current folder count and reopens the remembered
	 * row. Example: 5 folders with selectedPosition 2 give false,false,true,false,false. With no
	 * model or zero folders, the old array is kept as it is.
	 */
	public void resetExpandedState() {
		if(folders != null && folders.getCount() > 0) {
			expanded = null;
			expanded = new boolean[folders.getCount()];
			
			if(selectedPosition >= 0)
				expanded[selectedPosition] = true;
		}
	}

	public boolean containsFolder(String folderName) {
		if(folders == null || (folderName == null)) {
			return false;
		}
		// Refreshes the model's count first, so that the loop bound covers entries added since the
		// last count. Matching on the foldername column is exact and case-sensitive.
		folders.updateCount();
		for(int i=0;i < folders.getCount() ;i++) {
			DbTable entry = folders.getEntry(i);
			if(entry != null && folderName.equals(entry.getValue("foldername"))) {
				return true;
			}
		}
		return false;
	}	
	
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public void moveSongsToFolder(int position, String folderName) {
		if((folders != null) && (position >= 0) && ( position <folders.getCount())) {
			// Does nothing while the model reports a load in progress, and also for a position
			// outside the folder list.
			if(folders.isLoading()) { // loading...
				return;
			}
			
			// The data key, folder id and folder name are all set on the model before requestLoad.
			// deleteFolder uses the same key and the same first argument, but passes 3 instead of
			// 2 and sets no name.
			folders.setDataKey("190");
			
			DbTable entry = folders.getEntry(position);
			String folderId = entry.getValue("folderid");
			folders.setFolderId(folderId);
			folders.setFolderName(folderName);
			
			folders.requestLoad(536870912, 2);
		}
	}


	@Override
	public void onItemExpanded(View itemView, int position) {
		if(itemView != null) {
			CloudPlaylistHolder holder = (CloudPlaylistHolder)itemView.getTag();
			holder.showActiveIcon();
		}
		
		// Remembers the opened row so that resetExpandedState can reopen it after a rebuild and
		// getExpandedPosition can report it.
		selectedPosition = position;
		expanded[position] = true;
	}

	public String getFolderName(int position) {
		// A released model or an out-of-range position yields a single space rather than null.
		return (folders != null && (position >= 0) && ( position < folders.getCount())) ?
				folders.getEntry(position).getValue("foldername") : " ";
	}
	
	public void release() {
		if(folders != null) {
			folders = null;
		}
		
		expanded = null;
		selectedPosition = -1;
	}

	@Override
	public void onItemCollapsed(View itemView, int position) {
		if(itemView != null) {
			CloudPlaylistHolder holder = (CloudPlaylistHolder)itemView.getTag();
			holder.showInactiveIcon();
		}
		
		// -1 means no row is open, which is also what resetExpandedState and getExpandedPosition
		// treat as "none".
		selectedPosition = -1;
		expanded[position] = false;
	}

	@Override
	public int getExpandedPosition() {
		return selectedPosition;
	}

	
	public String getSongCountLabel(int position) {
		if((folders != null) && (position >= 0) && ( position < folders.getCount())) {
			String s = folders.getEntry(position).getValue("songnum");
			// A missing or empty songnum shows as (0); for example, songnum 12 becomes (12).
			return ((s != null) && (s.length() > 0)) ? "(" + s + ")" :"(0)";
		}
		return "(0)";
	}

	public void deleteFolder(int position) {
		if((folders != null) && (position >= 0) && ( position < folders.getCount())) {
			if(folders.isLoading()) { // loading...
				return;
			}
			
			folders.setDataKey("190");
			
			DbTable entry = folders.getEntry(position);
			String folderId = entry.getValue("folderid");
			folders.setFolderId(folderId);
			
			folders.requestLoad(536870912, 3);
		}
	}

	@Override
	public int getCount() {
		return (folders == null) ? 0 : folders.getCount();
	}

	@Override
	public Object getItem(int position) {
		return (folders == null) ? null : folders.getEntry(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CloudPlaylistHolder holder;
		if(convertView == null) {
			// Each new row gets a holder that keeps a reference to this adapter. The holder is
			// stored as the view's tag so that recycled views reuse it.
			holder = new CloudPlaylistHolder(getContext(), this);
			holder.createView();
			convertView = holder.getRootView();
			convertView.setTag(holder);
		}
		else {
			holder = (CloudPlaylistHolder)convertView.getTag();
		}
		// The same flag drives both the holder's look and the base class's expanded state, so a
		// recycled view shows both consistently for its new position.
		holder.bind(position, expanded[position]);
		setExpanded(expanded[position], convertView);

		return convertView;
	}

}
