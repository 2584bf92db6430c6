/*
 * Multi-select list over songs in a DmNSong, with one CheckableItemHolder per row and one boolean
 * flag per song. initSelection has to run once the songs are loaded, to size the flags to the
 * current count. setSelected and isSelected ignore out-of-range positions. getSelectedSongs
 * collects the checked songs in list order. The select-all button passed in toggles every flag and
 * redraws the list.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melnolin.datamodel.DmNSong;
import com.melnolin.framework.core.BaseListAdapter;
import com.melnolin.framework.database.DbTable;
import com.melnolin.holder.CheckableItemHolder;

import java.util.ArrayList;

public class NSongSelectAdapter extends BaseListAdapter implements View.OnClickListener {
	DmNSong songs = null;
	/**
	 * Null until initSelection runs, and null again when it finds an empty list; indexed by list
	 * position.
	 */
	boolean[] selected = null; 
	Button selectAllButton = null;
	/**
	 * Holds the button's toggle state, separate from individual checks. Example: a press sets all
	 * flags true; the user then unchecks row 2; the next press sets all flags false rather than
	 * rechecking row 2.
	 */
	boolean allSelected = false;
	
	public NSongSelectAdapter(Context context, DmNSong data, Button button) {
		super(context);
		this.songs = data;
		selectAllButton = button;
		// The adapter registers itself as the button's click listener, replacing any listener set
		// on it before; the button must not be null.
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
				songs.getSong(position).getValue("songname") : " ";
	}

	/**
	 * Allocates all-false flags at the current count. An empty list resets the flags to null, so
	 * getSelectedSongs then returns null rather than an empty array.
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
				songs.getSong(position).getValue("singername") : " ";
	}

	/**
	 * Returns null when the flags were never initialised, and an empty array when nothing is
	 * checked. Example: flags false,true,true give the songs at 1 and 2.
	 */
	public DbTable[] getSelectedSongs() {
		DbTable[] items = null;
		if(selected != null && selected.length > 0) {
			ArrayList<DbTable>  tmp = new ArrayList<DbTable>();
			for(int i = 0; i < selected.length; ++i) {
				if(selected[i])
					tmp.add(songs.getSong(i));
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
		return songs == null? null : songs.getSong(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckableItemHolder holder;
		if(convertView == null) {
			holder = new CheckableItemHolder(context, this);
			holder.createView();
			convertView = holder.getView();
			convertView.setTag(holder);
		}
		else {
			holder = (CheckableItemHolder)convertView.getTag();
		}
		
		holder.bind(position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view are ignored. The redraw rebinds each row so that it can show
		// the new flags.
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
