/*
 * Lists the songs of a DmFileList with a checkbox per row and a select-all button that toggles
 * every box. Check state lives in a boolean array that runs parallel to the song positions. Only
 * initChecked creates that array, so until it runs every row reads as unchecked and setChecked is
 * ignored. CheckItemHolder rows read names and check state through the accessors, and
 * getCheckedSongs collects the checked rows for the caller. The constructor makes this adapter the
 * button's click listener, so the button must be non-null.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melnolin.datamodel.DmFileList;
import com.melnolin.framework.core.BaseListAdapter;
import com.melnolin.framework.database.DbTable;
import com.melnolin.holder.CheckItemHolder;

import java.util.ArrayList;

public class CheckableSongAdapter extends BaseListAdapter implements
        View.OnClickListener {

    DmFileList songs = null;

    boolean[] checked = null;

    Button selectAllButton = null;

    /**
     * Holds the last select-all direction. onClick flips it, while setAllChecked changes only this
     * flag and not the array.
     */
    boolean allChecked = false;

    public CheckableSongAdapter(Context context, DmFileList items,
            Button selectAll) {
        super(context);

        songs = items;
        selectAllButton = selectAll;
        selectAllButton.setOnClickListener(this);
    }

    /**
     * Drops the song reference without resizing checked. getCount becomes zero, but no refresh is
     * sent.
     */
    public void clear() {
        if (songs != null) {
            songs = null;
        }
    }

    public void setAllChecked(boolean result) {
        allChecked = result;
    }

    public boolean isChecked(int position) {
        return (checked != null && position >= 0 && position < checked.length) ? checked[position]
                : false;
    }

    public void setChecked(int position, boolean result) {
        if (checked != null && position >= 0 && position < checked.length) {
            checked[position] = result;
        }
    }

    public String getSongName(int position) {
        String name = " ";
        if (songs != null && position >= 0 && position < songs.getCount()) {
            DbTable item = songs.getSubItem(position);
            name = item.getValue("songname");
        }
        return name;
    }

    /**
     * Must run after the song list is set, because the array length comes from getCount. For
     * example, 5 songs with result true give five true entries. With no songs the array becomes
     * null, and every row reads as unchecked.
     */
    public void initChecked(boolean result) {

        if (getCount() > 0) {
            checked = new boolean[getCount()];
            if (result) {
                for (int i = 0; i < checked.length; i++) {
                    checked[i] = true;
                }
            }
        } else {
            checked = null;
        }
    }

    /**
     * Returns null when no array exists and an empty array when nothing is checked. Index i of
     * checked maps to song i, so the array must match the current song list.
     */
    public DbTable[] getCheckedSongs() {
        DbTable[] items = null;
        if (checked != null && checked.length > 0) {
            ArrayList<DbTable> list = new ArrayList<DbTable>();
            for (int i = 0; i < checked.length; i++) {
                if (checked[i]) {
                    list.add(songs.getSubItem(i));
                }
            }

            items = list.toArray(new DbTable[list.size()]);
        }
        return items;
    }

    public String getSingerName(int position) {
        String name = " ";
        if (songs != null && position >= 0 && position < songs.getCount()) {
            DbTable item = songs.getSubItem(position);
            name = item.getValue("singername");
        }
        return name;
    }

    @Override
    public int getCount() {
        return songs == null ? 0 : songs.getCount();
    }

    @Override
    public Object getItem(int position) {
        return songs == null ? null : songs.getSubItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckItemHolder item = null;
        View itemView;

        if (convertView == null) {
            item = new CheckItemHolder(context, this);
            item.createView();
            itemView = item.getView();
            itemView.setTag(item);
        } else {
            itemView = convertView;
            item = (CheckItemHolder) convertView.getTag();
        }

        item.bindPosition(position);

        return itemView;
    }

    @Override
    public void onClick(View view) {
        if (view == selectAllButton) {
            // Each press flips the flag and copies it to every entry, so the first press selects
            // all and the second clears all. The refresh redraws every visible checkbox.
            allChecked = !allChecked;
            if (checked != null && checked.length > 0) {
                for (int i = 0; i < checked.length; i++) {
                    checked[i] = allChecked;
                }
            }
            notifyDataSetChanged();
        }
    }
}
