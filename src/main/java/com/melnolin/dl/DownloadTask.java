package com.melnolin.dl;

/**
 * 描述 下载任务 封装类
 */
public class DownloadTask implements Comparable {
    private int retryCount = 0;//重试下载的次数
    private int taskId;
    private int total;
    private ResourceBase resource;
    private int priority = 0;
    private Downloader downloader = null;//负责下载的downloader
    public DownloadTask(ResourceBase resource) {
        this.resource = resource;
    }

    public int getTaskId() {
        return taskId;
    }

    /**
     * Ascending order puts lower priorities first. The subtraction can overflow when priorities
     * lie more than Integer.MAX_VALUE apart, for example Integer.MIN_VALUE against 1.
     */
    public int comparePriority(DownloadTask another) {
        return this.priority - another.priority;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setDownloader(Downloader downloader) {
        this.downloader = downloader;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Throws ClassCastException for anything that is not a DownloadTask.
     */
    public int compareTo(Object another) {
        return comparePriority((DownloadTask) another);
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public ResourceBase getResource() {
        return resource;
    }

    public Downloader getDownloader() {
        return downloader;
    }

    /**
     * Leaves the resource and task id intact, so a different Downloader can be set later.
     */
    public void detachDownloader() {
        this.downloader = null;
    }
}
