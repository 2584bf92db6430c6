/*
 * Downloads a URL into a local file from a given byte offset and reports progress through
 * DownloadProgressCB. startDownload stores the request and wires a new DefaultProvider to this
 * object as its DownloadCallback, so it must precede run. run, meant for a worker thread, calls
 * fetchRange. Meanwhile shouldContinue opens the file at the start offset, onChunk writes each
 * block, and onProgress reports completion and closes the file. After the loop, notifyError
 * reports the fetch result, and cancel stops the loop and closes the provider.
 */
package com.melnolin.tool;

import com.melnolin.framework.core.FileUtils;
import com.melnolin.framework.net.BaseProvider.OnConnectionListener;
import com.melnolin.framework.net.BaseProvider.OnErrorListener;
import com.melnolin.framework.net.DefaultProvider;
import com.melnolin.framework.net.DownloadCallback;
import com.melnolin.framework.tool.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Tool_DLFile implements DownloadCallback, Runnable {
    private static final String TAG = Tool_DLFile.class.getSimpleName();

    private String url = null;
    private int startOffset = 0;
    private String filePath = null;

    private RandomAccessFile randomFile;
    private File outputFile;

    private int downloadedBytes;
    private int result;

    /**
     * Read by the loop in run; set by cancel, and by run itself once downloadChunk returns false.
     */
    public boolean cancelled = false;

    private DefaultProvider provider;
    private DownloadProgressCB progressCallback;

    // Runs a single fetch; returning false ends the loop in run()
    protected boolean downloadChunk() {
        long rest = -1L;
        if (null != provider) {
            // result takes fetchRange's return, replacing the -3 set in startDownload; without
            // startDownload provider is null and result keeps its default 0, so notifyError stays
            // silent.
            result = provider.fetchRange(url, startOffset, rest);
        }
        // Always false, so run performs a single fetch per call.
        return false;
    }

    @Override
    public boolean shouldContinue(int start, int length) {
        LogUtil.debug(TAG, "prepare " + start + ", " + length);
        // downloadedBytes starts at the resume offset, so progress totals are file positions; for
        // example, start 1000 plus a 500-byte chunk reports 1500.
        downloadedBytes = start;
        outputFile = new File(filePath);
        // A missing file is preallocated to length bytes; an existing file is reused so a resumed
        // download writes into it. Either file failure reports -4 and returns false.
        if (!outputFile.exists()) {
            try {
                FileUtils.preallocateFile(outputFile.getAbsolutePath(), length);
            } catch (Exception e) {
                if (null != progressCallback) progressCallback.onError(-4);
                e.printStackTrace();
                return false;
            }
        }
        try {
            randomFile = new RandomAccessFile(outputFile, "rw");
            // Seeking to start makes the sequential writes in onChunk land at the resume offset.
            randomFile.seek(start);
        } catch (IOException e) {
            if (null != progressCallback) progressCallback.onError(-4);
            e.printStackTrace();
            return false;
        }
        if (null != progressCallback) progressCallback.onStart(filePath, start, length);
        return true;
    }

    public boolean startDownload(String url, int start, String file, DownloadProgressCB cb) {
        return startDownload(url, start, file, cb, null, null);
    }

    public boolean startDownload(String url, int start, String file, DownloadProgressCB cb,
            OnConnectionListener connListener, OnErrorListener errListener) {
        // A null url or file reports -3 to cb and returns false without changing any field.
        if (null != url && null != file) {
            this.url = url;
            startOffset = start;
            filePath = file;
            progressCallback = cb;
            result = -3;
            provider = new DefaultProvider();
            provider.setDownloadCallback(this);
            provider.setConnectionListener(connListener);
            provider.setErrorListener(errListener);
            return true;
        } else {
            if (null != cb) cb.onError(-3);
            return false;
        }
    }

    @Override
    public boolean onChunk(byte[] bytes, int offset, int length) {
        // A chunk arriving with no open file is ignored but still returns true; a write failure
        // reports -4 and returns false.
        if (null != randomFile && length > 0) {
            try {
                randomFile.write(bytes, offset, length);
                downloadedBytes += length;
                if (null != progressCallback) progressCallback.onProgress(length, downloadedBytes);
            } catch (IOException e) {
                if (null != progressCallback) progressCallback.onError(-4);
                return false;
            }
        }
        return true;
    }

    protected void notifyError() {
        // Codes 0 and -5 are not reported; any other code, including the initial -3 or a provider
        // return, goes to onError.
        if (0 != result && -5 != result) {
            if (null != progressCallback) {
                progressCallback.onError(result);
            }
        }
    }

    @Override
    public void onProgress(int start, int end) {
        LogUtil.debug(TAG, "complete " + start + ", " + end);
        // onComplete receives downloadedBytes, which is the start offset plus all bytes written,
        // not the end argument.
        if (null != progressCallback) progressCallback.onComplete(filePath, downloadedBytes);
        if (null != randomFile) {
            try {
                randomFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            randomFile = null;
            outputFile = null;
            LogUtil.debug(TAG, "cache file: " + filePath);
            LogUtil.debug(TAG, "curpos: " + end);
        }
    }

    public void cancel() {
        // Setting the flag first keeps the loop in run from starting another fetch once the
        // current one returns.
        cancelled = true;
        if (null != provider) {
            provider.close();
        }
    }

    @Override
    public void run() {
        boolean cont = true;
        while (!cancelled) {
            cont = downloadChunk();
            cancelled = !cont;
        }
        notifyError();
    }

    public interface DownloadProgressCB {
        void onStart(String name, int start, int length);
        void onProgress(int start, int end);
        void onComplete(String name, int total);
        void onError(int error);
    }
}
