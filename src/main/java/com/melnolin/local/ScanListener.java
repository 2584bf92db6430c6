package com.melnolin.local;

/**
 * 
 * 扫描本地歌曲监听器
 * 
 */
public interface ScanListener {
    /**
     * 通知扫描进度
     * @param progress
     */
    void onProgress(int progress);
    
    /**
     * 返回扫描是否已经取消, <b>true</b>取消了 <b>false</b>没有取消
     * @return
     */
    boolean isCancelled();
}
