/*
 * Runs local work on the task pool and reports it like a download: the work sets result, reason
 * and data on the task, then deliver sends them. The wrapper is null, so no keywords are sent.
 */
package com.melnolin.framework.core;

/**
 * A task whose work is done by a BGTaskInterface on a background thread instead of a download:
 * onTaskDone fills in the result, which then goes to the callback.
 */
public class BGTask extends DownloadTask {

	public interface BGTaskInterface {
		public void onTaskDone(DownloadTask task);
	}

	private final BGTaskInterface work;

	public BGTask(int taskId, BGTaskInterface work, ResultCallback callback) {
		super(taskId, null, callback);
		this.work = work;
	}

	@Override
	public void run() {
		work.onTaskDone(this);
		deliver();
	}
}
