package com.melnolin.tool;

/**
 * onProgress receives the chunk length and the running total, not a start and end range.
 */
public interface Tool_DLFile$DownloadProgressCB {
    void onStart(String name, int start, int length);
    void onProgress(int start, int end);
    void onComplete(String name, int total);
    void onError(int error);
}
