/*
 * Receives download events relayed by DefaultProvider; returning false from shouldContinue makes
 * it close the request.
 */
package com.melnolin.framework.net;

public interface DownloadCallback {

    public void onProgress(int progress, int total);

    public boolean shouldContinue(int status, int contentLength);

    public boolean onChunk(byte[] buf, int length, int total);
}
