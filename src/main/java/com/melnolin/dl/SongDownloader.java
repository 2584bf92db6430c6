/*
 * Downloads one song for a DownloadTask through OMService2 and reports each stage to listeners.
 * start2 runs on a new thread: it checks the resource, fetches a signed download URL when none is
 * stored, picks a file path, and asks OMService2 to start a session with this object as the
 * subscriber. The session's SessionSubscriber callbacks update the task's resource and become
 * listener events 1 to 4. reportProgress throttles percentage updates onto the main thread, and
 * pause ends the session. The downloading flag ties these together, because pause and
 * reportProgress act only while it is set.
 */
package com.melnolin.dl;

import android.os.SystemClock;
import android.text.TextUtils;

import com.melnolin.OMApplication;
import com.melnolin.core.OMService2;
import com.melnolin.directory.DirectoryType;
import com.melnolin.dl.SongResource.ResourceQuality;
import com.melnolin.framework.core.DLWrapper;
import com.melnolin.framework.core.FileUtils;
import com.melnolin.framework.core.JsonDataParser;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.database.DbTable;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.framework.tool.MD5Util;
import com.melnolin.holder.ResultCallback;
import com.melnolin.sdl_session.DownloadUtils;
import com.melnolin.sdl_session.SessionSubscriber;
import com.melnolin.tool.NetworkMonitor;
import com.melnolin.tool.NotificationHelper;
import com.melnolin.tool.UrlBuilder;

import java.io.File;

public class SongDownloader extends Downloader implements SessionSubscriber {
    private static final String TAG = SongDownloader.class.getSimpleName();
    /**
     * Minimum growth in bytes between two progress reports, 100 KiB by default.
     */
    private int progressStep = 100 * 1024;
    /**
     * Resource length at the last report; it is not reset between downloads by this object.
     */
    private int lastProgress = 0;
    /**
     * Session key from DownloadUtils.encodeSongKey, -1 until start2 gets a session, and used with
     * OMService2 to end or delete that session.
     */
    int taskId = -1;

    /**
     * Set when the worker thread starts, and cleared on every failed start and by onProgress and
     * onCompleted.
     */
    boolean downloading = false;

    /**
     * Receives percentage updates from reportProgress, separately from the base class's task
     * listener.
     */
    ResultCallback listener2 = null;

    protected SongDownloader(DownloadTask task) {
        super(task);
    }

    @Override
    public int getPriority() {
        return 0;
    }

    public void setProgressStep(int step) {
        progressStep = step;
    }

    private boolean verifyMd5(byte[] data, String md5value) {
        // A null expected value counts as a mismatch.
        if (md5value != null) {
            String md5 = MD5Util.md5(data);
            return md5.equals(md5value);
        }
        return false;
    }

    @Override
    public void onProgress(SongResource resource, int position, int errorCode) {
        // Sends event 4 with the session's code. It then clears the stored URL, so the next start2
        // fetches a fresh one, and marks the download as not running.
        notifyStopped(errorCode);

        SongResource songRes = (SongResource) task.getResource();
        if (songRes != null) {
            songRes.setUrl((String) null);
        }

        downloading = false;
    }

    @Override
    public void onActivated(SongResource resource) {
    }

    @Override
    public void onPreparing(SongResource resource) {
        if (null == resource) {
            return;
        }
        // Marks the task's own resource valid, not the one passed in, and sends event 1.
        task.getResource().setValid(true);
        notifyStart();
    }

    @Override
    public void onPrepared(SongResource resource) {
        if (null == resource) {
            return;
        }
        // Length and size are copied to the task's resource, so later starts and progress reports
        // use them.
        task.getResource().setValid(true);
        task.getResource().setLen(resource.getLen());
        task.getResource().setSize(resource.getSize());

    }

    @Override
    public void onDataReceived(SongResource resource) {
        if (null == resource) {
            return;
        }
        task.getResource().setLen(resource.getLen());
        // Each data callback records the new length and sends event 2.
        notifyStop();
    }

    @Override
    public void onCompleted(SongResource resource, int errorCode) {
        // Sends event 3 with the session's code, then releases the session with the immediate flag
        // off.
        notifyFailed(errorCode);

        OMService2.getInstance().removeSession(this, taskId, false);

        downloading = false;
    }

    public void setListener(ResultCallback listener) {
        listener2 = listener;
    }

    /**
     * Event codes are 1 from notifyStart, 2 from notifyStop, 3 with an error code from
     * notifyFailed, and 4 with a code from notifyStopped.
     */
    final void notifyStart() {
        if (listener != null) {
            listener.onTaskEvent(task, 1, null);
        }
    }

    final void notifyStop() {
        if (listener != null) {
            listener.onTaskEvent(task, 2, null);
        }
    }

    private void notifyFailed(int errorCode) {
        if (listener != null) {
            listener.onTaskEvent(task, 3, errorCode);
        }
    }

    private void notifyStopped(int errorCode) {
        if (listener != null) {
            listener.onTaskEvent(task, 4, errorCode);
        }
    }

    @Override
    public boolean isInterested(SongResource resource) {
        // Returns true only when the resource's file exists, is marked complete and has exactly
        // the expected size. In that case the file is moved to the task's path and the session
        // entry is deleted. Every other case removes the session callback and returns false.
        boolean done = false;
        if (!TextUtils.isEmpty(resource.getPath())) {
            File file = new File(resource.getPath());
            if (file.exists() && resource.isComplete() && file.length() == resource.getSize()) {
                // 中途下载完成
                SongResource songRes = (SongResource) task.getResource();
                FileUtils.moveFile(file, new File(songRes.getPath()));

                OMService2.getInstance().deleteSong(taskId);
                done = true;
            } else {
                OMService2.getInstance().removeCallback(taskId);
            }
        } else {
            OMService2.getInstance().removeCallback(taskId);
        }

        return done;
    }

    /**
     * Builds a signed request for a song URL. The type and quality strings come from PrefsStore.
     * The cid parameter is the MD5 of the id, type, quality, a millisecond timestamp and a stored
     * key, joined in that order.
     */
    private String fetchUrl(int sid, ResourceQuality quality) {
        // 得到下载的url
        String fileType = null;
        String qualitySubScription = null;
        String timestamp = System.currentTimeMillis() + "";

        PrefsStore ps = PrefsStore.getInstance();
        fileType = ps.getString("audio_type");
        qualitySubScription = ps.getString("audio_effects_low");

        // Auto quality uses the low setting, or middle when Wi-Fi is connected. A quality not
        // listed here also falls back to low.
        if (quality == ResourceQuality.audio_effects_auto) {
            if (NetworkMonitor.isWifiConnected(OMApplication.getInstance())) {
                qualitySubScription = ps.getString("audio_effects_middle");
            }
        } else if (quality == ResourceQuality.audio_effects_low) {
            qualitySubScription = ps.getString("audio_effects_low");
        } else if (quality == ResourceQuality.audio_effects_middle) {
            qualitySubScription = ps.getString("audio_effects_middle");
        } else if (quality == ResourceQuality.audio_effects_high) {
            qualitySubScription = ps.getString("audio_effects_high");
        }
        String key = ps.getString("audio_c");

        String url = null;
        String md5 = MD5Util.md5(sid + fileType + qualitySubScription + timestamp + key);
        DLWrapper packet = new DLWrapper();

        packet.setSongId(sid + "");
        packet.addParam("timestamp", timestamp);
        packet.addParam("cid", md5);
        packet.method = 2;
        packet.url = UrlBuilder.getUrlRequest(sid + "", fileType, qualitySubScription);
        byte[] data = packet.fetchBytes();
        // A reply without a checksum is accepted. A checksum that does not match returns null,
        // which start2 treats as a failure.
        if (packet.md5 == null || verifyMd5(data, packet.md5)) {
        } else {
            LogUtil.info(TAG, "getUrl MD5 fail!");
            return null;
        }
        if (data != null) {
            String urlString = new String(data);
            JsonDataParser parser = new JsonDataParser(urlString);
            if (parser.parse()) {
                // The URL is the "pvalue" of the first row under "190" whose "pname" is "url". An
                // unparsable reply or no such row gives null.
                String key2 = "190";
                DbTable[] urlItems = (DbTable[]) parser.getDataMap().get(key2);
                for (int i = 0; urlItems != null && i < urlItems.length; i++) {
                    if ("url".equals(urlItems[i].getValue("pname"))) {
                        url = urlItems[i].getValue("pvalue");
                        LogUtil.debug(TAG, "getUrl :" + url);
                        break;
                    }
                }
            }
        }

        return url;
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public void pause(boolean immediate) {
        // Acts only while a download runs. immediate is passed to removeSession and chooses
        // between the delete and the pause wording.
        if (downloading) {
            final ResourceBase res = task.getResource();
            final boolean del = immediate;
            MainThreadPoster.getInstance().post(new Runnable() {

                /**
                 * Shows a one-off delete or pause notice for the song, then cancels it right away.
                 */
                @Override
                public void run() {
                    NotificationHelper.getInstance().showProgressNotification(res.getSongName(), res.getSongDesc(), (del?"删除":"暂停")+ res.getSongName(), 0);
                    NotificationHelper.getInstance().cancelProgressNotification();
                }
            });

            OMService2.getInstance().removeSession(this, taskId, immediate);
            OMService2.getInstance().removeCallback(taskId);

            if (listener != null) {
                // A pause is reported as event 3 with -5.
                listener.onTaskEvent(task, 3, -5);
            }
        }
    }

    @Override
    public boolean reportProgress() {
        if (downloading) {
            final ResourceBase res = task.getResource();
            int value = res.getLen();
            // With the default step, starting from 0, a length of 150000 reports and stores
            // 150000; a later 200000 has grown by only 50000 and is skipped. Returns true only
            // when a report was posted.
            if ((value - lastProgress) > progressStep) {
                lastProgress = value;
                MainThreadPoster.getInstance().post(new Runnable() {

                    @Override
                    public void run() {
                        // A length above 0 avoids dividing by zero. For example, size 512 of length 2048 gives
                        // progress 25.
                        if(res.getSize()>0) {
                            // The long cast keeps len*100 from overflowing: at 30,000,000 bytes
                            // the product is 3,000,000,000, beyond the int range.
                            int progress = (int) (((long) res.getLen()*100)/res.getSize());
                            if(listener2!=null) {
                                listener2.onResult(progress, task.getState(), task.getTaskId());
                            }
                            NotificationHelper.getInstance().showProgressNotification(res.getSongName(), res.getSongDesc(), null, progress);
                        }
                    }
                });
                return true;
            }
        }
        return false;
    }

    @Override
    public void start2() {
        // A second call returns at once while the flag is set.
        if (downloading) {
            return;
        }

        Thread t = new Thread(new Runnable() {
            /**
             * Every early exit sends start, then stop, then a result, and clears downloading, so
             * listeners always see the same sequence.
             */
            @Override
            public void run() {

                downloading = true;

                if(task.getResource()==null) {
                    notifyStart();
                    notifyStop();
                    notifyFailed(-3);
                    downloading = false;
                    return;
                }

                // A known length that has been fully downloaded is reported as stopped with 0 instead
                // of being fetched again.
                if(task.getResource().getSize()>0 && task.getResource().getLen() == task.getResource().getSize()) {
                    notifyStart();
                    notifyStop();
                    notifyStopped(0);
                    downloading = false;
                    return;
                }

                SongResource resource = (SongResource)task.getResource();
                // The literal text "null" counts as a missing URL.
                if(TextUtils.isEmpty(resource.getUrl()) || "null".equals(resource.getUrl())) {
                    // The fetched URL is stored on the resource, so later starts reuse it until
                    // onProgress clears it.
                    String url = fetchUrl(resource.getSongId(), resource.getQuality());
                    if(url == null) {
                        notifyStart();
                        notifyStop();
                        notifyFailed(-3);
                        downloading = false;
                        return;
                    }
                    resource.setUrl(url);
                }
                String path = resource.getPath();
                // An invalid resource or an empty path starts over under the download directory's "1"
                // subfolder, with length and size reset to 0.
                if(!resource.isValid()||path==null|| "".equals(path)) {
                    String directory = OMApplication.getInstance().getDirectoryManager().getDirectory(DirectoryType.DOWNLOAD) + File.separator + "1" + File.separator;
                    FileUtils.makeDirs(directory);
                    path = directory + SongResource.buildFileName(resource);
                    resource.setValid(false);
                    resource.setPath(path);
                    resource.setLen(0);
                    resource.setSize(0);
                }
                // The session gets resource.copy() and uses this object as the subscriber for its
                // callbacks; failure sends the same start, stop and -3 sequence as the other early
                // exits.
                boolean success = OMService2.getInstance().playWithCallback(SongDownloader.this, resource.copy());
                if(!success) {
                    notifyStart();
                    notifyStop();
                    notifyFailed(-3);
                    downloading = false;
                } else {
                    // taskId is set only after playWithCallback succeeded.
                    taskId = DownloadUtils.encodeSongKey(resource.getSongId(), resource.getQuality().getValue(), resource.getFormat());
                }

            }
        });
        t.start();
    }
}
