package com.melnolin.dl;

import android.os.SystemClock;
import android.text.TextUtils;

import com.melnolin.OMApplication;
import com.melnolin.core.OMService2;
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
import com.melnolin.sdl_session.SessionSubscriber;
import com.melnolin.tool.NetworkMonitor;
import com.melnolin.tool.UrlBuilder;

import java.io.File;

public class SongDownloader extends Downloader implements SessionSubscriber {
    private static final String TAG = SongDownloader.class.getSimpleName();
    private int progressStep = 100 * 1024;
    private int lastProgress = 0;
    int taskId = -1;

    boolean downloading = false;

    ResultCallback listener2 = null;

    protected SongDownloader(DownloadJob task) {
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
        if (md5value != null) {
            String md5 = MD5Util.md5(data);
            return md5.equals(md5value);
        }
        return false;
    }

    @Override
    public void onProgress(SongResource resource, int position, int errorCode) {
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
        task.getResource().setValid(true);
        notifyStart();
    }

    @Override
    public void onPrepared(SongResource resource) {
        if (null == resource) {
            return;
        }
        task.getResource().setValid(true);
        task.getResource().setLen(resource.getSize());
        task.getResource().setSize(resource.getLen());

    }

    @Override
    public void onDataReceived(SongResource resource) {
        if (null == resource) {
            return;
        }
        task.getResource().setLen(resource.getSize());
        notifyStop();
    }

    @Override
    public void onCompleted(SongResource resource, int errorCode) {
        notifyFailed(errorCode);

        OMService2.getInstance().downloadByKey(this, taskId, false);

        downloading = false;
    }

    public void setListener(ResultCallback listener) {
        listener2 = listener;
    }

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
        boolean done = false;
        if (!TextUtils.isEmpty(resource.getPath())) {
            File file = new File(resource.getPath());
            if (file.exists() && resource.isComplete() && file.length() == resource.getLen()) {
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

    private String fetchUrl(int sid, ResourceQuality quality) {
        // 得到下载的url
        String fileType = null;
        String qualitySubScription = null;
        String timestamp = System.currentTimeMillis() + "";

        PrefsStore ps = PrefsStore.getInstance();
        fileType = ps.getString("audio_type");
        qualitySubScription = ps.getString("audio_effects_low");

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
        if (packet.md5 == null || verifyMd5(data, packet.md5)) {
        } else {
            LogUtil.info(TAG, "getUrl MD5 fail!");
            return null;
        }
        if (data != null) {
            String urlString = new String(data);
            JsonDataParser parser = new JsonDataParser(urlString);
            if (parser.parse()) {
                String key2 = "190";
                DbTable[] urlItems = (DbTable[]) parser.getDataMap().get(key2);
                for (int i = 0; i < urlItems.length; i++) {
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
        if (downloading) {
            final ResourceBase res = task.getResource();
            MainThreadPoster.getInstance().post(new Runnable() {

                @Override
                public void run() {
                }
            });

            OMService2.getInstance().downloadByKey(this, taskId, immediate);
            OMService2.getInstance().removeCallback(taskId);

            if (listener != null) {
                listener.onTaskEvent(task, 3, -5);
            }
        }
    }

    @Override
    public boolean isRunning() {
        if (downloading) {
            ResourceBase res = task.getResource();
            int value = res.getSize();
            if ((value - lastProgress) > progressStep) {
                lastProgress = value;
                MainThreadPoster.getInstance().post(new Runnable() {

                    @Override
                    public void run() {
                        AudioService.notifyListeners(task, AudioService.EVENT_DATA_RECEIVED, listener2);
                    }
                });
                return true;
            }
        }
        return false;
    }

    @Override
    public void start2() {
        if (downloading) {
            return;
        }

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                downloading = true;
                String url = ((SongResource) (task.getResource())).getUrl();
                if (null == url) {
                    url = fetchUrl(Integer.parseInt(task.getResource().getSongId()), (ResourceQuality) task.getResource().getQuality());
                }
                task.getResource().setUrl(url);

                int downloadTaskId = OMService2.getInstance().downloadByKey(SongDownloader.this, url);

                task.setTaskId(downloadTaskId);
                task.getResource().setDownloadId(downloadTaskId);
                taskId = downloadTaskId;

                long start, end;
                if ((task.getResource().getUsable() + SystemClock.elapsedRealtime()) > task.getResource().getLoadDelayMin()) {
                    start = task.getResource().getLen() + task.getResource().getUsable();
                    end = task.getResource().getLen() * 2;
                } else {
                    end = task.getResource().getLoadDelayMin() - SystemClock.elapsedRealtime();
                    start = Math.max(task.getResource().getLen(), task.getResource().getSize() + task.getResource().getUsable());
                }

                OMService2.getInstance().setRange(downloadTaskId, start, end);
                OMService2.getInstance().setMaxSize(downloadTaskId,
                        task.getResource().getLen() * 12 / 10 + task.getResource().getUsable());
                OMService2.getInstance().registerCallback(url, SongDownloader.this, true);

                OMService2.getInstance().downloadByKey(SongDownloader.this, downloadTaskId, Step.download);
                notifyStart();
            }
        });
        t.start();
    }
}
