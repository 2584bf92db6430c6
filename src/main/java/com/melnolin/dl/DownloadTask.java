/*
 * Holds one queued download: the resource to fetch, its id, type, state and priority, and the
 * Downloader assigned to it. Tasks order themselves by priority alone, so a sorted collection of
 * them puts lower priority values first.
 */
package com.melnolin.dl;

/**
 * 描述 下载任务 封装类
 */
public class DownloadTask implements Comparable {
    /**
     * Starts at 0; the class never changes it on its own, only through setState.
     */
    private int state = 0;//下载任务的状态
    private int taskId;
    private int type;
    private ResourceBase resource;
    private int priority = 0;
    /**
     * Stays null until setDownloader is called, and again after detachDownloader.
     */
    private Downloader downloader = null;//负责下载的downloader
    public DownloadTask(ResourceBase resource) {
        this.resource = resource;
    }

    public int getTaskId() {
        return taskId;
    }

    public int comparePriority(DownloadTask another) {
        return this.priority - another.priority;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setDownloader(Downloader downloader) {
        this.downloader = downloader;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Casts without a check, so comparing with a non-DownloadTask throws ClassCastException.
     * Example: priorities 1 and 3 give -2, so the task with priority 1 sorts first.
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
