/*
 * Tracks how much of a song's download has reached local storage and turns that into playback
 * control messages for a player's Handler. startPlay must come first: it resets per-play state,
 * registers the resource with the cache and the download session manager, and subscribes this
 * object under the returned session id. Download callbacks whose item encodes to that id update
 * bufferedBytes and totalBytes. onPreparing also sets byte thresholds and starts a thread running
 * run(), which polls these fields every 20 ms and posts start, pause, resume, buffering and error
 * messages. cancel() stops the loop, drops queued messages and unsubscribes.
 */
package com.melnolin.core.play;

import android.os.Handler;
import android.os.Message;

import com.melnolin.dl.SongResource;
import com.melnolin.framework.tool.LogUtil;
import com.melnolin.sdl_session.DownloadSessionManager;
import com.melnolin.sdl_session.DownloadUtils;
import com.melnolin.sdl_session.SessionSubscriber;

import java.io.File;

public class PlaybackCacheProgress implements SessionSubscriber, Runnable {
    private String logTag = PlaybackCacheProgress.class.getSimpleName();
    private String filePath;

    /**
     * Last download error stored for this session; any nonzero value makes hasError true, which
     * ends the polling loop with message -1 at the next point where data is short.
     */
    private int errorCode = 0;

    // which player ask the pcp
    private OMPlayer player;
    private Handler handler;

    /**
     * prepared turns true once run() has posted message 0; until then run() measures buffering
     * against the current threshold instead of the play position.
     */
    private boolean prepared = false, cancelled = false, buffering = true;
    /**
     * Share of the current buffering target reached, computed in run() and posted as arg1 of
     * message 3.
     */
    private int bufferPercent;

    private long bufferedBytes; // current buffered len in bytes
    private long totalBytes; // total download len in bytes

    /**
     * Download progress as bufferedBytes*100/totalBytes, or 0 while totalBytes is 0, posted as
     * arg1 of message 11; once it reaches 100, run() may exit instead of polling further.
     */
    private int playPercent;

    // thresholds
    private int startThreshold, pauseThreshold, resumeThreshold;

    /**
     * Guards handler so postMessage and cancel do not interleave; the other fields are written by
     * download callbacks and read by the polling thread without it.
     */
    private Object lock = new Object();
    /**
     * Stays -1 until startPlay; every callback compares its item's encoded song key against it and
     * ignores items that do not match.
     */
    private int sessionId = -1;

    /**
     * Fills a pooled Message from handler and sends it; once cancel has cleared handler the call
     * does nothing, so late posts from the polling thread are dropped.
     */
    private void postMessage(int what,
                             Object obj,
                             int percent1,
                             int percent2) {
        synchronized (lock) {
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = what;
                message.obj = obj;
                message.arg1 = percent1;
                message.arg2 = percent2;
                handler.sendMessage(message);
            }
        }
    }

    private boolean hasError() {
        boolean ret = errorCode != 0;
        return ret;
    }

    @Override
    public int getPriority() {
        return 1;
    }

    /**
     * Maps a requested position, in the player's duration units, to one that leaves at least
     * pauseThreshold downloaded bytes ahead of it. Returns 0 before preparation or when either
     * length is 0, and the full duration once the whole file is downloaded.
     */
    public long getSeekPosition(long positionToSeek) {
        long result = 0;
        do {
            if (player == null || !prepared) {
                break;
            }

            int srcTotal = player.getDuration();

            if ((srcTotal == 0) || (totalBytes == 0)) {
                break;
            }

            if (bufferedBytes >= totalBytes) {
                result = srcTotal;
                break;
            }
            // seek position in bytes
            long newPos = totalBytes * positionToSeek / srcTotal;
            // Example: totalBytes 1,000,000, duration 200,000 and a seek to 100,000 give newPos
            // 500,000; with bufferedBytes 550,000 and pauseThreshold 102,400 only 50,000 bytes lie
            // ahead, so needReset is true.
            boolean needReset = bufferedBytes - newPos <= pauseThreshold;
            result = positionToSeek;
            if (needReset) {
                // Pulls the target back to pauseThreshold bytes behind the download edge: 550,000
                // - 102,400 = 447,600 bytes, converted to 200,000 * 447,600 / 1,000,000 = 89,520.
                newPos = bufferedBytes - 0 - pauseThreshold;
                result = newPos <= 0 ? 0 : (int) (srcTotal * newPos / totalBytes);
            }
        } while (false);
        return result;
    }

    @Override
    public void onCompleted(SongResource item, int errorCode) {
        if (item == null) {
            return;
        }
        int key = DownloadUtils.encodeSongKey(item.getSongId(), item.getQuality().getValue(), item.getFormat());
        if (key != sessionId) {
            return;
        }

        bufferedBytes = item.getLen();
        playPercent = (int) (totalBytes > 0 ? 100 * bufferedBytes / totalBytes : 0);
        if (playPercent < 100 && errorCode != 0) {
            this.errorCode = errorCode;
        }
        CacheManager.getInstance().updateSize(sessionId, (int) bufferedBytes);

        postMessage(11, null, playPercent, 0);
        DownloadSessionManager.getInstance().removeSubscriber(key, this, false);
    }

    @Override
    public void onProgress(SongResource item, int percentage, int errorCode) {
        if (item == null) return;

        int encodedKey = DownloadUtils.encodeSongKey(item.getSongId(), item.getQuality().getValue(), item.getFormat());
        if (encodedKey == sessionId) {
            this.errorCode = errorCode;
        }
    }

    @Override
    public boolean isInterested(SongResource item) {
        LogUtil.debug(logTag, "MSG_START_PLAY_SONG >> finish " + sessionId);
        LogUtil.info(logTag, "finish");
        if (item != null) {
            int encodedKey = DownloadUtils.encodeSongKey(item.getSongId(), item.getQuality().getValue(), item.getFormat());

            if (encodedKey != sessionId) return true;
            File file = new File(item.getPath());
            if (!file.exists()) {
                return false;
            }

            CacheManager.getInstance().updateSize(sessionId, item.getLen());
        }
        return item != null;
    }

    /**
     * Resets every per-play flag and counter so the object can be reused, then hands the cached
     * resource, or a copy of the new item, to the download session manager.
     */
    public boolean startPlay(SongResource item, OMPlayer player, Handler handler, boolean isPlayRange) {
        prepared = false;
        cancelled = false;
        buffering = true;
        errorCode = 0;
        bufferPercent = playPercent = 0;
        this.player = player;
        this.handler = handler;

        int encodedSongKey = DownloadUtils.encodeSongKey(item.getSongId(), item.getQuality().getValue(), item.getFormat());
        SongResource resource = CacheManager.getInstance().get(encodedSongKey);
        // On the first play of this key the item itself goes into the cache and a copy goes to the
        // session; on a cache hit only a new, non-null, different URL is carried over.
        if (resource == null) {
            CacheManager.getInstance().add(item);
            resource = item.copy();
        } else if (null != item.getUrl() && !item.getUrl().equals(resource.getUrl())) {
            resource.setUrl(item.getUrl());
        }

        // Subscribing has to follow addResource, because the session id exists only once the
        // resource is added.
        sessionId = DownloadSessionManager.getInstance().addResource(resource);
        DownloadSessionManager.getInstance().addSubscriber(sessionId, this);
        LogUtil.debug(logTag, "MSG_START_PLAY_SONG >> start " + sessionId);
        return true;
    }

    @Override
    public int getPosition() {
        return 10;
    }

    @Override
    public void onPreparing(SongResource item) {
        if (item == null) return;
        int encodedKey = DownloadUtils.encodeSongKey(item.getSongId(), item.getQuality().getValue(), item.getFormat());

        if (encodedKey != sessionId) return;

        filePath = item.getPath();

        LogUtil.debug(logTag, "onPrepared filepath:" + filePath);
        bufferedBytes = item.getLen();
        totalBytes = item.getSize();
        // set thresholds
        startThreshold = 200 * 1024;

        // pauseThreshold keeps any larger earlier value, otherwise 102,400 bytes; startThreshold
        // is 204,800 and resumeThreshold 204,800 - 20,480 = 184,320 bytes.
        pauseThreshold = Math.max(pauseThreshold, 100 * 1024);
        resumeThreshold = startThreshold - 20 * 1024;

        LogUtil.debug(logTag, "onPrepared mBuffLen:" + bufferedBytes
                + " mTotalLen:" + totalBytes);

        // The thread reads the lengths and thresholds assigned above, so they are set before it
        // starts.
        new Thread(this).start();
    }

    /**
     * Clears handler under the lock first so nothing more gets posted, then removes from the queue
     * every code this class posts. cancelled is set last, and run() checks it only between 20 ms
     * polls. Needs a prior startPlay, since handler is dereferenced.
     */
    public void cancel() {
        synchronized (lock) {
            Handler tmpHandler = this.handler;
            this.handler = null;

            tmpHandler.removeMessages(-1);
            tmpHandler.removeMessages(0);
            tmpHandler.removeMessages(1);
            tmpHandler.removeMessages(2);
            tmpHandler.removeMessages(3);
            tmpHandler.removeMessages(11);
        }

        LogUtil.debug(logTag, "MSG_START_PLAY_SONG >> cancel " + sessionId);
        DownloadSessionManager.getInstance().removeSubscriber(sessionId, this, false);
        cancelled = true;
    }

    @Override
    public void onPrepared(SongResource item) {
        if (item == null) return;
        int encodeKey = DownloadUtils.encodeSongKey(item.getSongId(), item.getQuality().getValue(), item.getFormat());
        if (encodeKey != sessionId) {
            return;
        }

        bufferedBytes = item.getLen();
        totalBytes = item.getSize();
        playPercent = (int) (totalBytes > 0 ? 100 * bufferedBytes / totalBytes : 0);
        postMessage(11, null, playPercent, 0);
        CacheManager.getInstance().add(item);
    }

    @Override
    public void onDataReceived(SongResource item) {
        if (item == null) return;
        int encodedKey = DownloadUtils.encodeSongKey(item.getSongId(), item.getQuality().getValue(), item.getFormat());
        if (encodedKey != sessionId) return;

        bufferedBytes = item.getLen();
        // notify
        playPercent = (int) (totalBytes > 0 ? 100 * bufferedBytes / totalBytes : 0);
        postMessage(11, null, playPercent, 0);
    }

    @Override
    public void onActivated(SongResource item) {
        if (item == null) return;
        int encodedKey = DownloadUtils.encodeSongKey(item.getSongId(), item.getQuality().getValue(), item.getFormat());
        if (encodedKey != sessionId) return;

        item.setFlag(1);
    }

    @Override
    public void run() {
        long threshold = startThreshold;
        long buffLen, playLen;

        while (!cancelled) {
            if (!prepared) {
                // buffering
                if (bufferedBytes < threshold && bufferPercent < 100) {
                    // check error
                    if (hasError()) {
                        LogUtil.debug(logTag, "need broadcast error");
                        postMessage(-1, null, 0, 0);
                        return;
                    }

                    // The percent is taken of the whole file when it is smaller than threshold,
                    // otherwise of threshold: with threshold 204,800 and 102,400 of 1,000,000
                    // bytes downloaded it is 50, and for a 150,000-byte file with 75,000
                    // downloaded it is also 50.
                    bufferPercent = (int) (totalBytes > 0 && totalBytes < threshold
                            ? (bufferedBytes * 100 / totalBytes)
                            : (bufferedBytes * 100 / threshold));
                    buffering = bufferPercent < 100;

                    if (buffering) {
                        postMessage(3, null, bufferPercent, 0);
                    }
                } else {
                    // can play
                    if (buffering) {
                        buffering = false;
                    }

                    LogUtil.debug(logTag, "send play message");
                    // Also reached on the first poll when enough bytes are already on disk, so a
                    // fully cached file starts at once and, with playPercent at 100, the thread
                    // ends.
                    postMessage(0, filePath, 0, 0);
                    prepared = true;
                    if (playPercent >= 100) {
                        return;
                    }
                }
            } else {
                // buffLen becomes the bytes downloaded beyond the play position, which is
                // estimated by scaling position/duration onto totalBytes: position 60,000 of
                // 200,000 in a 1,000,000-byte file with 400,000 downloaded leaves 100,000.
                long duration = player.getDuration();
                if (duration > 0) {
                    buffLen = bufferedBytes;
                    playLen = totalBytes * player.getPosition() / duration;
                    buffLen = Math.max(0, buffLen - playLen);
                } else {
                    buffLen = Math.max(0, bufferedBytes);
                    playLen = 0;
                }

                if (player.isPlaying()) {
                    // playing
                    if (bufferedBytes == totalBytes) {
                        postMessage(3, null, 100, 0);
                        return;
                    }

                    if (buffLen <= pauseThreshold) {
                        // check error
                        if (hasError()) {
                            LogUtil.debug(logTag, "need broadcast error");
                            postMessage(-1, null, 0, 0);
                            return;
                        }

                        LogUtil.debug(logTag, "pause network player");
                        postMessage(1, null, 0, 0);
                        buffering = true;
                        // After a pause, buffering percent is measured against the lower
                        // resumeThreshold.
                        threshold = resumeThreshold;
                    }
                } else {
                    // paused
                    if (buffLen < resumeThreshold && playPercent < 100) {
                        // check error
                        if (hasError()) {
                            LogUtil.debug(logTag, "need broadcast error");
                            postMessage(-1, null, 0, 0);
                            return;
                        }

                        // calculate msg
                        bufferPercent = (int) ((totalBytes - playLen > 0
                                && (totalBytes - playLen < threshold))
                                ? (buffLen * 100 / (totalBytes - playLen))
                                : (buffLen * 100 / threshold));
                        // The percent is of the remaining bytes when fewer than threshold remain,
                        // otherwise of threshold; with threshold 184,320 and 92,160 bytes ahead it
                        // reports 50.
                        buffering = bufferPercent < 100;
                        postMessage(3, null, bufferPercent, 0);
                    } else {
                        // resume, once, after a buffering pause
                        if (buffering) {
                            buffering = false;
                            bufferPercent = 100;

                            LogUtil.debug(logTag, "send resume message");
                            postMessage(2, null, 0, 0);
                        }
                        if (playPercent >= 100) {
                            return;
                        }
                    }
                }
            }

            try {
                // An interrupt ends the loop without posting anything.
                Thread.sleep(20);
            } catch (Exception e) {
                break;
            }
        }
    }
}
