/*
 * Runnable, run on the helper's handler thread, that downloads a batch of song records. Each
 * record is resolved to a stored resource row and then a stored task row, and gets a downloader
 * with a progress step of 10240. Each is logged and collected, and all of them reach the manager
 * in one addTasks call. A record whose resource or task lookup returns null is skipped.
 */
package com.melnolin.dl;

import com.melnolin.framework.database.DbTable;
import com.melnolin.tool.Tool_Log;

import java.util.ArrayList;
import java.util.Collection;

final class BatchDownloadTask implements Runnable {
    DbTable[] records;
    SongResource.ResourceQuality quality;

    public void run() {
        SongResource.ResourceQuality dq = quality;
        // The quality field is read and then replaced, so every song in the batch is resolved at
        // audio_effects_middle.
        dq = SongResource.ResourceQuality.audio_effects_middle;
        Collection<DownloadTask> tasks = new ArrayList<DownloadTask>();
        for (DbTable record : records) {
            SongResource ar = SongResource.fromSong(record, dq);
            ar = DownloadManagerHelper.findOrCreateResource(ar);
            if (ar != null) {
                DownloadTask task = DownloadManagerHelper.findOrCreateTask(ar);
                if (task != null) {
                    SongDownloader m = new SongDownloader(
                            task);
                    m.setProgressStep(10240);//10k
                    task.setDownloader(m);
                    Tool_Log.getInstance().logCommentClick(record,
                            "-", null);
                    tasks.add(task);
                }
            }
        }
        DownloadManagerHelper.getInstance().getManager().addTasks(tasks);
    }
}
