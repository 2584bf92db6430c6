/*
 * Adapts a FolderModel of songs to an AccordionListView with RecSinglesHolder rows. It keeps the
 * same open-row bookkeeping: selectedPosition, plus an expanded flag array built by initExpanded
 * and read by getView. Two actions work on a single song. addSongToPlaylist closes the row and
 * starts a model request carrying that song. showSongOptions opens a PlaylistPickDialog holding it
 * and leaves the model untouched. release drops the model and clears the open state.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.custom.component.PlaylistPickDialog;
import com.melnolin.datamodel.FolderModel;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.ui.xlistview.AccordionAdapter;
import com.melnolin.framework.ui.xlistview.AccordionListView;
import com.melnolin.holder.RecSinglesHolder;

public class AccordionSongListAdapter extends AccordionAdapter {
	String TAG = AccordionSongListAdapter.class.getSimpleName();
	FolderModel songs = null;
	int selectedPosition = -1;
	
	boolean[] expanded;
	
	public AccordionSongListAdapter(Context context, AccordionListView listView, FolderModel songs) {
		super(context, listView);
		this.songs = songs;
	}

	/**
	 * Returns the song name at position, or a single space when the position is out of range or
	 * the model is released.
	 */
	public String getVisibleView(int position) {
		return (songs != null && (position >= 0) && ( position < songs.getCount())) ?
				songs.getEntry(position).getValue("songname") : " ";
	}
	
	
	/**
	 * Rebuilds all-false flags at the current song count and reopens the remembered row. An empty
	 * or released list keeps the old array.
	 */
	public void initExpanded() {
		if(songs != null && songs.getCount() > 0) {
			expanded = null;
			expanded = new boolean[songs.getCount()];
			if(selectedPosition >= 0) { // check if it is expanded state
				expanded[selectedPosition] = true;
			}
		}
	}

	@Override
	public void onItemExpanded(View itemView, int position) {
		if(itemView != null) {
			RecSinglesHolder holder = (RecSinglesHolder)itemView.getTag();
			holder.showSelected();;
		}
		
		selectedPosition = position;
		expanded[position] = true;
	}

	public String getSingerName(int position) {
		// Outside the list this returns null rather than the space the song name getter gives, so
		// callers must check for null.
		return (songs != null && (position >= 0) && ( position < songs.getCount())) ?
				songs.getEntry(position).getValue("singername") : null;
	}

	public void release() {
		if(songs != null) {
			songs = null;
		}
		expanded = null;
		selectedPosition = -1;
	}

	@Override
	public void onItemCollapsed(View itemView, int position) {
		if(itemView != null) {
			RecSinglesHolder holder = (RecSinglesHolder)itemView.getTag();
			holder.showNormal();
		}
		
		selectedPosition = -1;
		expanded[position] = false;
	}

	@Override
	public int getExpandedPosition() {
		return selectedPosition;
	}
	
	/**
	 * Closes the row, stores the one song on the model and sets the key before requestLoad runs
	 * with code 9. The first argument is the same one the other accordion adapters pass.
	 */
	public void addSongToPlaylist(int position) {
		if((songs != null) && (position >= 0) && (position < songs.getCount())) {
			selectedPosition = -1;
			expanded[position] = false;
			DbTable[] tables = new DbTable[] {songs.getEntry(position) };
			songs.setSongs(tables);
			songs.setDataKey("190");
			songs.requestLoad(536870912, 9);
		}
	}

	/**
	 * Does not touch the model. The dialog gets its own one-element array and is built on this
	 * adapter's context.
	 */
	public void showSongOptions(int position) {
		if((songs != null) && (position >= 0) && (position < songs.getCount())) {
			DbTable[] tables = new DbTable[] {songs.getEntry(position) };
			PlaylistPickDialog dialog = new PlaylistPickDialog(getContext());
			dialog.setSongs(tables);
			dialog.show();
		}
	}

	@Override
	public int getCount() {
		return songs == null ? 0 : songs.getCount();
	}

	@Override
	public Object getItem(int position) {
		return songs == null ? null : songs.getEntry(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecSinglesHolder holder;
		if(convertView == null) {
			holder = new RecSinglesHolder(getContext(), this);
			holder.createView();
			convertView = holder.getView();
			convertView.setTag(holder);
		}
		else {
			holder = (RecSinglesHolder)convertView.getTag();
		}
		
		// The flag sets both the holder's selected look and the base class's expanded state for
		// this row.
		holder.bind(position, expanded[position]);
		setExpanded(expanded[position], convertView);

		return convertView;
	}

}
