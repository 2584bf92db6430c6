/*
 * Base for the object that carries out one task's transfer: DownloadManager sets the listener and
 * then calls start2 when a slot frees, calls pause with a del flag to cancel or remove, and reads
 * the event codes passed to onTaskEvent.
 */
package com.melnolin.dl;

/**
 * DownloadManager sets the listener just before start2. Subclasses report through
 * listener.onTaskEvent.
 */
public abstract class Downloader {
	
	protected DownloadTask task;

	protected OnDownloadListener listener = null;

	protected Downloader(DownloadTask task) {
		this.task = task;
	}
	
	public void setListener(OnDownloadListener listener) {
		this.listener = listener;
	}

	public abstract void start2();

	public abstract void pause(boolean del);
	
	public abstract boolean reportProgress();

	public static interface OnDownloadListener {
		
		public void onTaskEvent(DownloadTask task, int eventCode, Object data);

	}
	
}
