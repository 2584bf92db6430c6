package com.melnolin.framework.net;

public interface BaseProvider$OnDownloadListener {

    public void onProgress(int progress, int total);

    /**
     * DefaultProvider's forwarder treats the second and third arguments as HTTP status and content
     * length.
     */
    public void onHeader(String headerBlock, int headerLen, int dataLen);

    public void onData(byte[] buf, int length, int total);
}
