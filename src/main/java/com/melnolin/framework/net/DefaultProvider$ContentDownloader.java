package com.melnolin.framework.net;

/**
 * Forwards a client's download events to the owning DefaultProvider's downloadCallback. When none
 * is set, the events are dropped.
 */
class DefaultProvider$ContentDownloader implements BaseProvider$OnDownloadListener {

    final DefaultProvider defaultProvider;

    DefaultProvider$ContentDownloader(DefaultProvider defaultProvider) {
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
            // The header event's second and third arguments are passed on as status and content
            // length.
            defaultProvider.downloadCallback.shouldContinue(status, contentLength);
        }
    }

    @Override
    public void onData(byte[] buf, int length, int total) {
        if (defaultProvider.downloadCallback != null) {
            defaultProvider.downloadCallback.onChunk(buf, length, total);
        }
    }
}
