/*
 * Base for the HTTP clients. It holds the four listener slots through which a request reports
 * connection, download, error and completion events, plus a state value that starts at -1 and is 0
 * once constructed. DefaultProvider copies its listeners onto each client it creates.
 */
package com.melnolin.framework.net;

import java.net.HttpURLConnection;

public abstract class BaseProvider implements HttpClient {

    protected int state = -1;

    protected OnConnectionListener connectionListener = null;
    protected OnDownloadListener downloadListener = null;
    protected OnErrorListener errorListener = null;
    protected OnCompletionListener completionListener = null;

    /**
     * Create an HTTPClient object
     */
    public BaseProvider() {
        state = 0;
    }

    public abstract HttpURLConnection openConnection();

    protected synchronized void setState(int state) {
        this.state = state;
    }

    public void setCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setConnectionListener(OnConnectionListener listener) {
        this.connectionListener = listener;
    }

    /**
     * Protected, so only subclasses and the package can replace it; DefaultProvider uses it to
     * install its ContentDownloader.
     */
    protected void setDownloadListener(OnDownloadListener listener) {
        this.downloadListener = listener;
    }

    public void setErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
    }

    public interface OnCompletionListener {

        public void onCompletion(BaseProvider http, int nRet, int code);
    }

    public interface OnConnectionListener {

        public void onConnected(BaseProvider http);

        public boolean shouldRetry(BaseProvider http, int code);

        public void onDisconnected(BaseProvider http);

        public void onClosed(BaseProvider http);
    }

    /**
     * Receives transfer events, which DefaultProvider relays to its DownloadCallback through
     * ContentDownloader.
     */
    public interface OnDownloadListener {

        public void onProgress(int progress, int total);

        /**
         * Called once the response headers are in: the header block, the byte position the body
         * starts at and the full length (start plus content length, -1 if unknown).
         */
        public void onHeader(String headerBlock, int headerLen, int dataLen);

        public void onData(byte[] buf, int length, int total);
    }

    public interface OnErrorListener {

        public void onError(BaseProvider http, int errorCode, int code);
    }
}
