/*
 * Loads one page of a remote file list and keeps the results in three places: song rows, sub-item
 * rows and a single detail row. loadData picks an API endpoint from listType and hands the
 * download to TaskExecutor, with this object as the receiver. onDataLoaded then appends the
 * returned tables. count does not track the lists; it changes only when updateCount copies the
 * sub-item total. reset drops both lists rather than emptying them, and after that the index
 * getters return null.
 */
package com.melnolin.datamodel;

import com.melnolin.framework.core.DownloadTask;
import com.melnolin.framework.core.TaskExecutor;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.database.TableMap;
import com.melnolin.framework.datamodel.DataModelBase;
import com.melnolin.framework.datamodel.DataModelListener;
import com.melnolin.tool.UrlBuilder;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DmFileList extends DataModelBase {
    String TAG = DmFileList.class.getSimpleName();
    /**
     * The first row of the table under the right-hand key, replaced on each load that brings one
     * and cleared by reset.
     */
    DbTable detailItem = null;

    CopyOnWriteArrayList<DbTable> songs = null;
    CopyOnWriteArrayList<DbTable> subItems = null;
    /**
     * Mirrors subItems.size(), not the song total, and only after updateCount runs.
     */
    int count = 0;
    boolean loaded = false;
    /**
     * 1 selects the "v2flist" endpoint, 2 selects "v2flistuser", and any other value selects
     * "flist".
     */
    private int listType = 0;

    public DmFileList(String dataKey, DataModelListener listener) {
        super(dataKey, listener);
        subItems = new CopyOnWriteArrayList<DbTable>();
        songs = new CopyOnWriteArrayList<DbTable>();
    }
    public DmFileList(String dataKey, String subKey, DataModelListener listener) {
        super(dataKey, subKey, listener);
        subItems = new CopyOnWriteArrayList<DbTable>();
        songs = new CopyOnWriteArrayList<DbTable>();
    }

    @Override
    public void reset() {
        super.reset();

        count = 0;

        detailItem = null;
        if (songs != null) {
            songs.clear();
            songs = null;
        }

        if (subItems != null) {
            subItems.clear();
            subItems = null;
        }
    }

    public void setListType(int type) {
        listType = type;
    }

    @Override
    public void loadData(int loadMode, int taskId) {
        if (listType == 1) {
            TaskExecutor.getInstance().submitDownloadByUrl(loadMode | taskId,
                    UrlBuilder.buildApiUrl("v2flist", dataKey, subKey, offset,
                            pageSize), this);
        } else if (listType == 2) {
            TaskExecutor.getInstance().submitDownloadByUrl(loadMode | taskId,
                    UrlBuilder.buildApiUrl("v2flistuser", dataKey, subKey, offset,
                            pageSize), this);
        } else {
            TaskExecutor.getInstance().submitDownloadByUrl(loadMode | taskId,
                    UrlBuilder.buildApiUrl("flist", dataKey, subKey, offset,
                            pageSize), this);
        }
    }

    @Override
    public void onTaskDone(DownloadTask task) {
    }

    @Override
    public void onDataLoaded(HashMap<?, ?> data) {
        // The song rows are the gate: when the array under dataKey is missing or empty, any
        // sub-items and detail row in the same packet are ignored too.
        DbTable[] recvdData = (DbTable[])data.get(dataKey);
        if (recvdData != null && recvdData.length > 0) {
            for (int i = 0; i < recvdData.length; i++) {
                if (songs != null) {
                    songs.add(recvdData[i]);
                }
            }

            // Sub-items sit under the key TableMap derives as the left key of dataKey, and each
            // page is appended after the earlier ones.
            DbTable[] fLists = (DbTable[])data.get(TableMap.getLeftKey(dataKey));
            for (int i = 0; fLists != null && i < fLists.length; i++) {
                if (subItems != null) {
                    subItems.add(fLists[i]);
                }
            }

            DbTable[] details = (DbTable[])data.get(TableMap.getRightKey(dataKey));
            if (details != null && details.length > 0) {
                detailItem = details[0];
            }
        }
    }

    public void setLoaded(boolean bLoaded) {
        loaded = bLoaded;
    }

    public DbTable getSubItem(int index) {
        // Negative or out-of-range indexes, and a list dropped by reset, all give null instead of
        // throwing.
        if (subItems == null || index < 0 || index >= subItems.size()) {
            return null;
        } else {
            return subItems.get(index);
        }
    }


    public boolean isLoaded() {
        return loaded;
    }

    public int getCount() {
        return count;
    }

    public DbTable getSong(int index) {
        if (songs == null || index < 0 || index >= songs.size()) {
            return null;
        } else {
            return songs.get(index);
        }
    }

    public void updateCount() {
        count = subItems.size();
    }
    public CopyOnWriteArrayList<DbTable> getSubItems() {
        return subItems;
    }
}
