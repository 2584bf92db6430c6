/*
 * Shows the download queue as an accordion list in which each row is drawn by FavoriteSongHolder
 * and at most one row is marked expanded. The expanded row is remembered by task id, so getView
 * and getExpandedPosition can find it again after setItems replaces or reorders the list. The
 * collapse and expand callbacks from AccordionAdapter update that id and ask the holder to reset
 * or query its favorite icon. setItems must be called before the position-based accessors, which
 * read the list without a null check. getSongResources turns the tasks into local song records.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.dl.DownloadTask;
import com.melnolin.dl.ResourceBase;
import com.melnolin.dl.SongResource;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.ui.xlistview.AccordionAdapter;
import com.melnolin.framework.ui.xlistview.AccordionListView;
import com.melnolin.holder.FavoriteSongHolder;

import java.util.ArrayList;

public class DownloadingAdapter extends AccordionAdapter {
    /**
     * Holds the expanded task's id, not its position, or -1.
     */
    private int selectedId = -1;

    private ArrayList<DownloadTask> items = null;

    /**
     * This flag is only stored and read here; clearSelection resets it along with the expanded id.
     */
    boolean selectMode = false;

    public DownloadingAdapter(Context context, AccordionListView list) {
        super(context, list);
    }

    /**
     * Returns the resource's song name, or null for an out-of-range index, a null task or a null
     * resource.
     */
    public String getVisibleView(int index) {
        if (index >= 0 && index < items.size()) {
            DownloadTask item = items.get(index);
            if (item != null) {
                ResourceBase resource = item.getResource();
                if (resource != null) {
                    return resource.getSongName();
                }

            }
        }
        return null;
    }

    @Override
    public void onItemCollapsed(View view, int position) {
        if (view != null) {
            // The tag must hold a FavoriteSongHolder, which getView guarantees for the rows it
            // creates.
            FavoriteSongHolder holder = (FavoriteSongHolder) view.getTag();
            holder.showNormalLikeIcon();
        }

        selectedId = -1;
    }

    @Override
    public void onItemExpanded(View view, int position) {
        if (view != null) {
            FavoriteSongHolder holder = (FavoriteSongHolder) view.getTag();
            holder.queryFavoriteState();
        }
        if (position >= 0 && position < items.size()) {
            DownloadTask task = items.get(position);
            // Storing the task id rather than its position lets getExpandedPosition find the
            // row again after the list changes. The task at position must be non-null.
            selectedId = task.getTaskId();
        }
    }

    /**
     * Replaces the list by reference and refreshes, so getView recomputes each row's expanded
     * state against selectedId.
     */
    public void setItems(ArrayList<DownloadTask> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Returns the first row whose task id equals selectedId, or -1.
     */
    @Override
    public int getExpandedPosition() {
        if (items != null) {
            for (int i = 0, size = items.size(); i < size; i++) {
                DownloadTask task = items.get(i);
                if (task.getTaskId() == selectedId) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    public String getSingerName(int position) {
        if (position >= 0 && position < items.size()) {
            DownloadTask item = items.get(position);
            if (item != null) {
                ResourceBase resource = item.getResource();
                if (resource != null) {
                    return resource.getSongDesc();
                }
            }
        }
        return null;
    }

    /**
     * Builds a fresh record for each non-null task and prefixes its songid with a plus sign, in
     * both currentKey and the stored value. For example, songid 42 becomes +42. Every resource
     * must be a SongResource or the cast throws. Returns null when no list is set.
     */
    public ArrayList<DbTable> getSongResources() {

        if (items == null) {
            return null;
        }

        ArrayList<DbTable> resultList = new ArrayList<DbTable>();
        for (DownloadTask task : items) {
            if (task != null) {
                DbTable resource = SongResource.toLocalSongRecord((SongResource) task.getResource());
                resource.currentKey = "+"+resource.getValue("songid");
                resource.setValue("songid", "+"+resource.getValue("songid"));
                resultList.add(resource);
            }
        }
        return resultList;
    }

    /**
     * Collapses rows through state rather than a direct call: the refresh makes getView compute
     * expand as false for every row with a valid id.
     */
    public void clearSelection() {
        selectedId = -1;
        selectMode = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null || position < 0 || position >= items.size() ? null
                : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavoriteSongHolder item = null;
        View itemView;

        if (convertView == null) {
            item = new FavoriteSongHolder(getContext(), this);
            item.createView();
            itemView = item.getRootView();
            itemView.setTag(item);
        } else {
            itemView = convertView;
            item = (FavoriteSongHolder) convertView.getTag();
        }

        item.bind(position);
        int id = -1;
        // Requires a non-null task at each position.
        if (position >= 0 && position < items.size()) {
            id = items.get(position).getTaskId();
        }
        // A row whose task id is -1 never expands, even when selectedId is also -1.
        boolean expand = (id != -1 && id == selectedId);
        setExpanded(expand, itemView);

        return itemView;
    }
}
