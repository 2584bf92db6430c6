package com.melnolin.framework.net;

import java.net.HttpURLConnection;

/**
 * Holds the listeners and the state shared by HTTP client implementations. Subclasses supply the
 * connection.
 */
public abstract class BaseProvider implements HttpClient {

    /**
     * -1 holds only until the constructor body runs, which sets 0.
     */
    protected int state = -1;

    protected BaseProvider$OnConnectionListener connectionListener = null;
    protected BaseProvider$OnDownloadListener downloadListener = null;
    protected BaseProvider$OnErrorListener errorListener = null;
    protected BaseProvider$OnCompletionListener completionListener = null;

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

    public void setCompletionListener(BaseProvider$OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setConnectionListener(BaseProvider$OnConnectionListener listener) {
        this.connectionListener = listener;
    }

    /**
     * Protected rather than public, unlike the other setters. DefaultProvider uses it to install
     * its ContentDownloader forwarder on each client.
     */
    protected void setDownloadListener(BaseProvider$OnDownloadListener listener) {
        this.downloadListener = listener;
    }

    public void setErrorListener(BaseProvider$OnErrorListener listener) {
        this.errorListener = listener;
    }
}
