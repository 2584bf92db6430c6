/*
 * Fetches song detail information and keeps the returned song rows. For the "118" data key it also
 * keeps the detail array and the first cover, artist, album and tag rows. loadData picks the
 * request from type, onPreProcess pulls the extra rows out of the raw packet, and onDataLoaded
 * appends the rows under dataKey. count follows the list only once updateCount is called.
 */
package com.melnolin.datamodel;

import com.melnolin.framework.core.DownloadTask;
import com.melnolin.framework.core.TaskExecutor;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.datamodel.DataModelBase;
import com.melnolin.framework.datamodel.DataModelListener;
import com.melnolin.tool.UrlBuilder;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DmSongDetail extends DataModelBase {
    String TAG = DmSongDetail.class.getSimpleName();

    CopyOnWriteArrayList<DbTable> songs = null;
    int count = 0;
    /**
     * 0 builds the request from dataKey and subKey, 1 and 2 use fixed URLs, and any other value
     * submits nothing.
     */
    private int type = 0;

    /**
     * Set only by onPreProcess, and only when the data key is "118". Each single-row field holds
     * the copy() of the first row and keeps its previous value when the packet lacks that table.
     */
    public DbTable[] detailSongs = null;
    public DbTable coverItem = null;
    public DbTable artistItem = null;
    public DbTable albumItem = null;
    public DbTable tagItem = null;

    public DmSongDetail(String dataKey, String subKey, DataModelListener listener) {
        super(dataKey, subKey, listener);
        songs = new CopyOnWriteArrayList<DbTable>();
    }

    @Override
    public void reset() {
        super.reset();

        count = 0;

        if (songs != null) {
            songs.clear();
            // A new list replaces the cleared one, so data loaded after reset is still kept, while
            // references taken before reset hold the emptied list.
            songs = new CopyOnWriteArrayList<DbTable>();
        }
    }

    public void setType(int tp) {
        type = tp;
    }

    @Override
    public void loadData(int loadMode, int taskId) {
        if (type == 0) {
            // Offset and page size are passed as 0 for this request.
            TaskExecutor.getInstance().submitDownloadByUrl(loadMode | taskId,
                    UrlBuilder.buildApiUrl("finfo", dataKey, subKey, 0, 0), this);
        } else if (type == 2) {
            TaskExecutor.getInstance().submitDownloadByUrl(loadMode | taskId,
                    "http://api.example/1002/finfo/129/00", this);
        } else if (type == 1) {
            TaskExecutor.getInstance().submitDownloadByUrl(loadMode | taskId,
                    "http://api.example/1002/finfo/122/00", this);
        }
    }

    @Override
    public void onTaskDone(DownloadTask task) {
    }


    @Override
    public void onDataLoaded(HashMap<?, ?> data) {
        if (data != null) {
            DbTable[] recvdData = (DbTable[])data.get(dataKey);
            if (songs != null) {
                if (recvdData != null && recvdData.length > 0) {
                    for (int i = 0; i < recvdData.length; i++) {
                        songs.add(recvdData[i]);
                    }
                }
            }
        }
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
    @Override
    public void onPreProcess(HashMap<String, Object> packet) {
        // The packet's "data" entry is read as the table map; without it nothing is read.
        HashMap<String, Object> data = (HashMap<String, Object>)packet.get("data");
        if (data == null) {
            return;
        }

        // Only this data key pulls the companion tables "101" to "104"; for any other key the
        // public fields stay as they are.
        if ("118".equals(dataKey)) {
            if (data.containsKey(dataKey)) {
                DbTable[] sDetails = (DbTable[])data.get(dataKey);
                if (sDetails != null) {
                    detailSongs = sDetails;
                }

                DbTable[] covers = (DbTable[])data.get("101");
                DbTable[] artists = (DbTable[])data.get("102");
                DbTable[] albums = (DbTable[])data.get("103");
                DbTable[] tags = (DbTable[])data.get("104");

                if (covers != null && covers.length > 0) {
                    coverItem = covers[0].copy();
                }

                if (artists != null && artists.length > 0) {
                    artistItem = artists[0].copy();
                }

                if (albums != null && albums.length > 0) {
                    albumItem = albums[0].copy();
                }

                if (tags != null && tags.length > 0) {
                    tagItem = tags[0].copy();
                }
            }
        }
    }

    public void updateCount() {
        // Must follow loading for getCount to reflect the rows.
        count = songs.size();
    }
}
