/*
 * Adapts a FolderModel of songs to an AccordionListView with SongItemHolder rows. It keeps the
 * same open-row bookkeeping as the folder accordion: selectedPosition, plus an expanded flag array
 * that initExpanded sizes from the song count and getView reads. The caller sets currentFolderId,
 * and deleteSong sends it along when it asks the model to remove one song, after first closing
 * that song's row. release drops the model and clears the open state.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.datamodel.FolderModel;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.ui.xlistview.AccordionAdapter;
import com.melnolin.framework.ui.xlistview.AccordionListView;
import com.melnolin.holder.SongItemHolder;

public class AccordionSongAdapter2 extends AccordionAdapter {
	String TAG = AccordionSongAdapter2.class.getSimpleName();
	FolderModel songs = null;
	int selectedPosition = -1;
	
	/**
	 * deleteSong sends whatever value this holds, so setCurrentFolderId has to run before a delete
	 * for the request to name the right folder.
	 */
	String currentFolderId = "-1";
	
	boolean[] expanded;
	
	public AccordionSongAdapter2(Context context, AccordionListView listView, FolderModel songs) {
		super(context, listView);
		this.songs = songs;
	}


	public String getCurrentFolderId() {
		return currentFolderId;
	}


	/**
	 * Only records position as the open row, which initExpanded then restores and
	 * getExpandedPosition reports; it returns nothing.
	 */
	public void getVisibleView(int position) {
		selectedPosition=position;
	}

	@Override
	public void onItemExpanded(View itemView, int position) {
		if(itemView != null) {
			SongItemHolder holder = (SongItemHolder)itemView.getTag();
			holder.showSelected();
		}
		
		selectedPosition = position;
		expanded[position] = true;
	}

	public void setCurrentFolderId(String currentFolderId) {
		this.currentFolderId = currentFolderId;
	}


	public String getSongName(int position) {
		return (songs != null && (position >= 0) && ( position < songs.getCount())) ?
				songs.getEntry(position).getValue("songname") : " ";
	}
	
	
	
	/**
	 * Rebuilds the flags at the current song count, all false except the remembered open row. When
	 * there are no songs it is skipped, and the previous array stays in place.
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
	public void onItemCollapsed(View itemView, int position) {
		if(itemView != null) {
			SongItemHolder holder = (SongItemHolder)itemView.getTag();
			holder.showNormal();
		}
		
		// -1 marks that no song row is open.
		selectedPosition = -1;
		expanded[position] = false;
	}

	@Override
	public int getExpandedPosition() {
		return selectedPosition;
	}

	public String getSingerName(int position) {
		return (songs != null && (position >= 0) && ( position < songs.getCount())) ?
				songs.getEntry(position).getValue("singername") : " ";
	}

	public void deleteSong(int position) {
		if((songs != null) && (position >= 0) && (position < songs.getCount())) {
			// Clears this row's open state, wraps the chosen entry in a one-element array, and
			// sets the key, folder id and songs on the model before requestLoad runs with code 6.
			selectedPosition = -1;
			expanded[position] = false;
			DbTable[] tables = new DbTable[] { (DbTable)getItem(position) };
			songs.setDataKey("190");
			songs.setFolderId(currentFolderId);
			songs.setSongs(tables);
			songs.requestLoad(536870912, 6);
		}
	}

	public void release() {
		if(songs != null) {
			songs = null;
		}
		expanded = null;
		selectedPosition = -1;
	}

	@Override
	public int getCount() {
		return songs  == null ? 0 : songs.getCount();
	}

	@Override
	public Object getItem(int position) {
		return songs == null ?	 null : songs.getEntry(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SongItemHolder holder;
		if(convertView == null) {
			holder = new SongItemHolder(getContext(), this);
			holder.createView();
			convertView = holder.getView();
			convertView.setTag(holder);
		}
		else {
			holder = (SongItemHolder)convertView.getTag();
		}
		
		// One flag drives both the holder's selected look and the base class's expanded state for
		// this position.
		holder.bind(position, expanded[position]);
		setExpanded(expanded[position], convertView);
		return convertView;
	}

}
