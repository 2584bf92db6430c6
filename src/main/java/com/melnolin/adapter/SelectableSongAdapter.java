/*
 * Shows a DmFileList of recommended songs as an accordion list. The expanded row is tracked both
 * by selectedPosition and by a boolean array indexed by position. getView expands a row exactly
 * when its entry in checked is true, so resetChecked must size the array to the current list
 * before rows are drawn or expand callbacks arrive. The expand and collapse callbacks keep the
 * position and the array in step and tell HolderRecSingle to query or reset its like state. As the
 * CacheCallbacks for album covers, the adapter derives the URL and local path from the album id of
 * the song at index key.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.datamodel.DmFileList;
import com.melnolin.framework.bcache.BCacheImageView;
import com.melnolin.framework.bcache.CacheCallbacks;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.ui.xlistview.AccordionAdapter;
import com.melnolin.framework.ui.xlistview.AccordionListView;
import com.melnolin.holder.HolderRecSingle;
import com.melnolin.tool.UrlBuilder;

public class SelectableSongAdapter extends AccordionAdapter implements
        CacheCallbacks {

    /**
     * Holds the expanded row as a position, or -1, so it keeps pointing at the same index if the
     * list changes.
     */
    int selectedPosition = -1;

    DmFileList songs;

    boolean[] checked;

    boolean selectAll = false;

    public SelectableSongAdapter(Context context, AccordionListView list, DmFileList songs) {
        super(context, list);
        this.songs = songs;
    }

    public String getVisibleView(int index) {
        String visible = " ";
        // A null list or an out-of-range index gives a single space.
        if (songs != null && index >= 0 && index < songs.getCount()) {
            visible = songs.getSubItem(index).getValue("songname");
        }
        return visible;
    }

    @Override
    public String getUrl(int index, int key) {
        return UrlBuilder.getImageUrl("103", getAlbumId(key), "s_");
    }

    public void loadCover(int index, BCacheImageView view, int key) {
        if (songs != null && index >= 0 && index < songs.getCount()) {
            // Only in-range indexes start a load. This adapter is passed as the callbacks that
            // supply the URL and local path.
            view.loadImage(24576, index, key, true, false, this);
        }
    }

    @Override
    public String getLocalPath(int index, int key) {
        return UrlBuilder.buildImageUrl("103", getAlbumId(key), "s_");
    }

    @Override
    public void onItemCollapsed(View view, int position) {
        if (view != null) {
            HolderRecSingle holder = (HolderRecSingle) view.getTag();
            holder.showNormalState();
        }

        selectedPosition = -1;
        // Clearing the array entry keeps getView from expanding this row again when it is redrawn.
        // The array must already be allocated.
        checked[position] = false;
    }

    @Override
    public void onItemExpanded(View view, int position) {
        if (view != null) {
            HolderRecSingle holder = (HolderRecSingle) view.getTag();
            holder.queryLikeStatus();
        }

        selectedPosition = position;
        checked[position] = true;
    }

    @Override
    public int getExpandedPosition() {
        return selectedPosition;
    }

    public void setSelectAll(boolean selected) {
        selectAll = selected;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public String getSingerAndReason(int index) {
        String singerAndReason = null;
        if (songs != null && index >= 0 && index < songs.getCount()) {
            DbTable item = songs.getSubItem(index);
            // The singer comes from the sub item and the reason from getSong for the same index.
            // For example, singer A and reason B give "A -- B". Returns null when the index is out
            // of range.
            singerAndReason = (item.getValue("singername") + " -- ");
            item = songs.getSong(index);
            singerAndReason += item.getValue("reason");
        }
        return singerAndReason;
    }

    /**
     * 返回列表对应的专辑id
     * 
     * @param index 列表中的索引
     * @return 专辑id
     */
    public String getAlbumId(int index) {
        String albumId = null;
        if (songs != null && index >= 0 && index < songs.getCount()) {
            albumId = songs.getSubItem(index).getValue("albumid");
        }
        return albumId;
    }

    public boolean isChecked(int position) {
        // No null or bounds check, so resetChecked must have run for the current list.
        return checked[position];
    }

    /**
     * Reallocates the array to the song count and marks the expanded row again. For example, 10
     * songs with selectedPosition 3 give ten false entries except index 3. With no expanded row
     * the select-all flag is also cleared. A null or empty list keeps the old array.
     */
    public void resetChecked() {
        if (songs != null && songs.getCount() > 0) {
            checked = null;
            checked = new boolean[songs.getCount()]; // 初始化
            if (selectedPosition >= 0) {
                checked[selectedPosition] = true;
            } else {
                selectAll = false;
            }
        }
    }

    /**
     * Returns true only when an in-range expanded row existed. In that case it unmarks the row,
     * calls toggleItem on it and sets the position to -1.
     */
    public boolean clearSelection() {
        boolean result = false;
        if (checked != null && checked.length > 0) {
            if (selectedPosition > -1 && checked.length > selectedPosition) {
                checked[selectedPosition] = false;
                toggleItem(selectedPosition);
                selectedPosition = -1;
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean isMemoryReleasable(int index, int key) {
        return true;
    }

    @Override
    public boolean isDiskReleasable(int index, int key) {
        return true;
    }

    /**
     * Resets all selection state together with the list reference. Afterwards getCount is zero and
     * the array is null.
     */
    public void clear() {
        if (songs != null) {
            songs = null;
        }
        checked = null;
        selectedPosition = -1;
        selectAll = false;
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

        HolderRecSingle item = null;
        View itemView;

        if (convertView == null) {
            item = new HolderRecSingle(getContext(), this);
            item.createView();
            itemView = item.getView();
            itemView.setTag(item);
        } else {
            itemView = convertView;
            item = (HolderRecSingle) convertView.getTag();
        }

        item.bind(position);
        setExpanded(checked[position], itemView);

        return itemView;
    }
}
