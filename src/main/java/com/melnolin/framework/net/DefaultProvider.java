/*
 * Hands each request to a client chosen by the URL's protocol. fetchRange and post create a fresh
 * client through NetworkManager, copy this object's completion, connection and error listeners
 * onto it, install a ContentDownloader that forwards download events to the DownloadCallback, and
 * run the request on that client. openConnection and close act on the most recent client. Both
 * request methods are synchronized, so one request runs at a time per instance, while close is not
 * synchronized and can be called during a request.
 */
package com.melnolin.framework.net;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DefaultProvider extends BaseProvider {

    protected BaseProvider provider = null;
    protected DownloadCallback downloadCallback = null;

    /**
     * Fetches from 0 with -1 as the end, the same end value the start-only overload passes.
     */
    public int get(String url) {
        return fetchRange(url, 0, -1);
    }

    public int get(String url, long startPos) {
        return fetchRange(url, startPos, -1);
    }

    @Override
    public synchronized int fetchRange(String url, long rangeStart, long rangeEnd) {
        URL uri = null;

        // A malformed URL becomes an IllegalArgumentException rather than a return code, while a
        // client that cannot be created gives -1.
        try {
            uri = new URL(url);
        } catch (MalformedURLException mfe) {
            // throw out url is not valid
            throw new IllegalArgumentException("url not valid");
        }

        String protocol = uri.getProtocol();

        try {
            // Each call replaces the previous client, so openConnection and close refer to the
            // latest request.
            provider = (BaseProvider) NetworkManager.createClient(protocol);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        // Listeners are copied at this point, so setting them on this object later does not reach
        // a request already started.
        provider.setCompletionListener(this.completionListener);
        provider.setConnectionListener(this.connectionListener);
        provider.setErrorListener(this.errorListener);
        provider.setDownloadListener(new ContentDownloader(this));

        return provider.fetchRange(url, rangeStart, rangeEnd);
    }

    public int post(String url, byte[] body) {
        return post(url, body, null);
    }

    @Override
    public synchronized int post(String url, byte[] body, String contentType) {
        URL uri = null;

        try {
            uri = new URL(url);
        } catch (MalformedURLException mfe) {
            // throw out url is not valid
            throw new IllegalArgumentException("url not valid");
        }

        String protocol = uri.getProtocol();

        try {
            provider = (BaseProvider) NetworkManager.createClient(protocol);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        // A missing body is sent as an empty array, so the client always gets a non-null body.
        if (body == null) {
            body = new byte[0];
        }

        provider.setCompletionListener(this.completionListener);
        provider.setConnectionListener(this.connectionListener);
        provider.setErrorListener(this.errorListener);
        provider.setDownloadListener(new ContentDownloader(this));

        return provider.post(url, body, contentType);
    }

    @Override
    public HttpURLConnection openConnection() {
        // Null until the first request has created a client.
        if (provider == null) return null;
        else return provider.openConnection();
    }
    @Override
    protected void setState(int state) {
    }
    public void setDownloadCallback(DownloadCallback callback) {
        this.downloadCallback = callback;
    }
    @Override
    public boolean close() {
        // Ends the current client's request (see HttpClientImpl); true when none was made yet.
        return (provider!=null) ? provider.close() : true;
    }

    /**
     * Reads downloadCallback afresh at each event, so a callback set or cleared during a transfer
     * applies from the next event, and with none set the events are dropped.
     */
    static class ContentDownloader implements OnDownloadListener {

        final DefaultProvider defaultProvider;

        ContentDownloader(DefaultProvider defaultProvider) {
            this.defaultProvider = defaultProvider;
        }

        @Override
        public void onProgress(int progress, int total) {
            // Forward the event
            if (defaultProvider.downloadCallback != null) {
                defaultProvider.downloadCallback.onProgress(progress, total);
            }
        }

        @Override
        public void onHeader(String headers, int status, int contentLength) {
            if (defaultProvider.downloadCallback != null) {
                // The header event's second and third arguments are the start position and the full
                // length.
                if (!defaultProvider.downloadCallback.shouldContinue(status, contentLength)) {
                    // A false from shouldContinue closes the current client from inside its own
                    // header event.
                    defaultProvider.close();
                }
            }
        }

        @Override
        public void onData(byte[] buf, int length, int total) {
            if (defaultProvider.downloadCallback != null) {
                defaultProvider.downloadCallback.onChunk(buf, length, total);
            }
        }
    }
}
