/*
 * Multi-select list over song entries in a FolderModel, with one CheckableSongHolder per row and
 * one boolean flag per song. initSelection sizes the flags to the model's count at that moment, so
 * it has to run after loading. setSelected and isSelected skip out-of-range positions.
 * getSelectedSongs gathers the checked entries in list order. The select-all button given to the
 * constructor flips every flag at once and redraws.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melnolin.datamodel.FolderModel;
import com.melnolin.framework.core.BaseListAdapter;
import com.melnolin.framework.database.DbTable;
import com.melnolin.holder.CheckableSongHolder;

import java.util.ArrayList;

public class SongSelectAdapter extends BaseListAdapter implements View.OnClickListener {
	FolderModel songs = null;
	/**
	 * Indexed by list position; null before initSelection and after it runs on an empty list.
	 */
	boolean[] selected = null; 
	Button selectAllButton = null;
	/**
	 * Holds the button's toggle state, separate from individual checks. Example: one press checks
	 * every row; the user clears row 0; a second press clears every row rather than rechecking row
	 * 0.
	 */
	boolean allSelected = false;
	
	public SongSelectAdapter(Context context, FolderModel data, Button button) {
		super(context);
		this.songs = data;
		selectAllButton = button;
		// The adapter becomes the button's only click listener, replacing any listener set before;
		// the button must not be null.
		selectAllButton.setOnClickListener(this);
	}

	
	public void release() {
		if(songs != null) {
			songs = null;
		}
	}

	public void setSelected(int position, boolean isSelected) {
		if(selected != null && (position >= 0) && ( position < selected.length)) {
			selected[position] = isSelected;
		}
	}

	public boolean isSelected(int position) {
		return (selected != null && (position >= 0) && ( position < selected.length)) ?
				selected[position] : false;
	}

	public String getSongName(int position) {
		return (songs != null && (position >= 0) && ( position < songs.getCount())) ?
				songs.getEntry(position).getValue("songname") : " ";
	}

	/**
	 * Allocates all-false flags at the current count. An empty list gives null, which
	 * getSelectedSongs reports as null rather than an empty array.
	 */
	public void initSelection() {
		if(getCount() > 0) {
			selected = new boolean[getCount()];
		}
		else {
			selected = null;
		}
	}

	public String getSingerName(int position) {
		return (songs != null && (position >= 0) && ( position < songs.getCount())) ?
				songs.getEntry(position).getValue("singername") : " ";
	}

	/**
	 * Returns null when the flags are unset, and an empty array when none are checked. Example:
	 * flags true,false,true give the entries at 0 and 2.
	 */
	public DbTable[] getSelectedSongs() {
		DbTable[] items = null;
		if(selected != null && selected.length > 0) {
			ArrayList<DbTable>  tmp = new ArrayList<DbTable>();
			for(int i = 0; i < selected.length; ++i) {
				if(selected[i])
					tmp.add(songs.getEntry(i));
			}
			items = tmp.toArray(new DbTable[tmp.size()]);
		}
		return items;
	}

	@Override
	public int getCount() {
		return songs == null? 0 : songs.getCount();
	}

	@Override
	public Object getItem(int position) {
		return songs == null? null : songs.getEntry(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckableSongHolder holder;
		if(convertView == null) {
			holder = new CheckableSongHolder(context, this);
			holder.createView();
			convertView = holder.getRootView();
			convertView.setTag(holder);
		}
		else {
			holder = (CheckableSongHolder)convertView.getTag();
		}
		
		holder.bind(position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Other views are ignored. The refresh rebinds the rows so that they can reflect the new
		// flags.
		if(v == selectAllButton) {
			allSelected = !allSelected;
			if(selected != null && selected.length > 0) {
				for(int i = 0; i < selected.length; ++i) {
					selected[i] = allSelected;
				}
			}
			notifyDataSetChanged();
		}
		
	}

}
