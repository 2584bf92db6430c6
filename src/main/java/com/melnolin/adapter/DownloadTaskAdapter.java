/*
 * Shows an ArrayList of DownloadTask objects as checkable rows drawn by CheckableRowHolder, with
 * titles and singers read from each task's resource. Check state is a boolean array that
 * initChecked sizes to the current task count. toggleAll flips every entry and refreshes the list,
 * and getCheckedItems maps the set flags back to tasks. The list is held by reference, so
 * removeByTaskId edits the caller's list directly.
 */
package com.melnolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnolin.dl.DownloadTask;
import com.melnolin.framework.core.BaseListAdapter;
import com.melnolin.holder.CheckableRowHolder;

import java.util.ArrayList;

public class DownloadTaskAdapter extends BaseListAdapter {
    private ArrayList<DownloadTask> items = null;

    private boolean[] checked = null;

    private boolean allChecked = false;

    public DownloadTaskAdapter(Context context, ArrayList<DownloadTask> items) {
        super(context);
        this.items = items;
    }

    /**
     * Only drops the reference. The checked array keeps its old length until initChecked runs
     * again.
     */
    public void clear() {
        if (items != null) {
            items = null;
        }
    }

    public void setChecked(int position, boolean result) {
        if (checked != null && position >= 0 && position < checked.length) {
            checked[position] = result;
        }
    }

    public boolean isChecked(int position) {
        return (checked != null && position >= 0 && position < checked.length) ? checked[position]
                : false;
    }

    /**
     * Returns a single space for an out-of-range position and an empty string for a null task
     * slot. A non-null task must have a non-null resource.
     */
    public String getSongTitle(int position) {
        String name = " ";
        if (items != null && position >= 0 && position < items.size()) {
            DownloadTask item = items.get(position);
            name = item != null ? item.getResource().getSongName() : "";
        }
        return name;
    }

    /**
     * With no tasks the old array stays in place rather than being cleared. Call this again after
     * removals, because the array length must match the list.
     */
    public void initChecked() {
        if (getCount() > 0) {
            checked = new boolean[getCount()];
        }
    }

    public String getSingerName(int position) {
        String name = " ";
        if (items != null && position >= 0 && position < items.size()) {
            DownloadTask item = items.get(position);
            name = item != null ? item.getResource().getSongDesc() : "";
        }
        return name;
    }

    public DownloadTask[] getCheckedItems() {
        DownloadTask[] objs = null;
        if (checked != null && checked.length > 0) {
            ArrayList<DownloadTask> items1 = new ArrayList<DownloadTask>();

            for (int i = 0; i < checked.length; i++) {
                // The extra bounds check skips flags past the end of the list. An array longer
                // than the list, as after removeByTaskId, therefore yields only existing tasks.
                if (checked[i] && items != null && i >= 0 && i < items.size()) {
                    items1.add(items.get(i));
                }
            }
            objs = items1.toArray(new DownloadTask[items1.size()]);
        }

        return objs;
    }

    public void toggleAll() {
        // Flips the shared flag, writes it to every entry, then refreshes all visible rows.
        allChecked = !allChecked;
        if (checked != null && checked.length > 0) {
            for (int i = 0; i < checked.length; i++) {
                checked[i] = allChecked;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Drops every task whose getTaskId equals taskId. Matches are collected first and removed in
     * a second pass, because removing inside the for-each would throw
     * ConcurrentModificationException. No refresh is triggered here.
     */
    public void removeByTaskId(int taskId) {

        if (items != null) {
            ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
            for (DownloadTask task : items) {
                if (task != null && task.getTaskId() == taskId) {
                    list.add(task);
                }
            }

            for (DownloadTask task : list) {
                items.remove(task);
            }
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds check here: ArrayList.get throws for a position outside the list.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckableRowHolder item = null;
        View itemView;

        if (convertView == null) {
            item = new CheckableRowHolder(context, this);
            item.createView();
            itemView = item.getView();
            itemView.setTag(item);
        } else {
            itemView = convertView;
            item = (CheckableRowHolder) convertView.getTag();
        }

        item.bindPosition(position);

        return itemView;
    }

}
