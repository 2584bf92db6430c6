/*
 * Shows search results from a SearchModel as an accordion list drawn by SearchSongHolder. One
 * expanded row is tracked by selectedPosition and mirrored in a per-position boolean array.
 * getView expands a row when its array entry is true, so resetChecked must size the array to the
 * current result count before rows are drawn or expand callbacks arrive. Expanding asks the holder
 * to start its favorite request, and collapsing resets its buttons and clears the entry. As
 * CacheCallbacks it derives the cover URL and local path from the album id of the result at index
 * key.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.datamodel.SearchModel;
import com.melnolin.framework.bcache.CacheCallbacks;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.ui.xlistview.AccordionAdapter;
import com.melnolin.framework.ui.xlistview.AccordionListView;
import com.melnolin.holder.SearchSongHolder;
import com.melnolin.tool.UrlBuilder;

/**
 * 歌曲列表Adapter
 */

public class SongInfoAdapter extends AccordionAdapter implements
        CacheCallbacks {

    /**
     * -1 means no row is expanded.
     */
    int selectedPosition = -1;

    boolean[] checked;

    boolean selectAll = false;

    private SearchModel songs;

    public SongInfoAdapter(Context context, AccordionListView list,
            SearchModel songs) {
        super(context, list);
        this.songs = songs;
    }

    public String getVisibleView(int index) {
        String visible = " ";
        if (songs != null && index >= 0 && index < songs.getTotalCount()) {
            visible = songs.getItem(index).getValue("songname");
        }
        return visible;
    }

    @Override
    public String getUrl(int index, int key) {
        // Uses the album id at index key, so an out-of-range key passes a null id to UrlBuilder.
        return UrlBuilder.getImageUrl("103", getAlbumId(key), "s_");
    }

    @Override
    public String getLocalPath(int index, int key) {
        return UrlBuilder.buildImageUrl("103", getAlbumId(key), "s_");
    }

    @Override
    public void onItemCollapsed(View view, int position) {
        if (view != null) {
            SearchSongHolder holder = (SearchSongHolder) view.getTag();
            holder.resetButtonState();
        }
        selectedPosition = -1;
        // Without clearing the entry, the next getView would expand this row again. The array must
        // already be allocated.
        checked[position] = false;
    }

    @Override
    public void onItemExpanded(View view, int position) {
        if (view != null) {
            SearchSongHolder holder = (SearchSongHolder) view.getTag();
            holder.startFavoriteRequest();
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

    public String getSingerName(int index) {
        // This placeholder is returned when the model is null or the index is out of range.
        String singerName = "暂无";
        if (songs != null && index >= 0 && index < songs.getTotalCount()) {
            DbTable item = songs.getItem(index);
            singerName = item.getValue("singername");
        }
        return singerName;
    }

    public String getAlbumId(int index) {
        String albumId = null;
        if (songs != null && index >= 0 && index < songs.getTotalCount()) {
            albumId = songs.getItem(index).getValue("albumid");
        }
        return albumId;
    }

    /**
     * For example, 20 results with row 4 expanded give a fresh array in which only index 4 is
     * true. With nothing expanded the select-all flag resets. A null or empty model keeps the
     * previous array.
     */
    public void resetChecked() {
        if (songs != null && songs.getTotalCount() > 0) {
            checked = null;
            checked = new boolean[songs.getTotalCount()]; // 初始化
            if (selectedPosition >= 0) {
                checked[selectedPosition] = true;
            } else {
                selectAll = false;
            }
        }
    }

    @Override
    public boolean isMemoryReleasable(int index, int key) {
        return true;
    }

    @Override
    public boolean isDiskReleasable(int index, int key) {
        return true;
    }

    @Override
    public int getCount() {
        // The row count and every accessor use getTotalCount, so the array from resetChecked must
        // cover that many positions.
        return songs == null ? 0 : songs.getTotalCount();
    }

    @Override
    public Object getItem(int position) {
        return songs == null ? null : songs.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchSongHolder item = null;
        View itemView;

        if (convertView == null) {
            item = new SearchSongHolder(getContext(), this);
            item.createView();
            itemView = item.getView();
            itemView.setTag(item);
        } else {
            itemView = convertView;
            item = (SearchSongHolder) convertView.getTag();
        }

        item.bindPosition(position);
        // The array decides expansion here and must cover this position.
        setExpanded(checked[position], itemView);

        return itemView;
    }
}
