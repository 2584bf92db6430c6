/*
 * Singleton holding two fixed pools: three threads for DownloadTask and BGTask work, and two for
 * image decoding and downloads. Work beyond the thread count waits in an unbounded queue and
 * starts in submission order.
 */
package com.melnolin.framework.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Background threads: one pool for data requests and background work, one for image decoding
 * and image downloads, so pictures never hold up data.
 */
public class TaskExecutor {

	private static TaskExecutor instance = new TaskExecutor();

	private final ExecutorService taskPool = Executors.newFixedThreadPool(3, daemonThreads());
	private final ExecutorService imagePool = Executors.newFixedThreadPool(2, daemonThreads());

	private TaskExecutor() {
	}

	public static TaskExecutor getInstance() {
		return instance;
	}

	private static ThreadFactory daemonThreads() {
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				// Daemon threads do not keep the process alive for queued work.
				t.setDaemon(true);
				return t;
			}
		};
	}

	public void submitDownload(int taskId, DLWrapper wrapper, ResultCallback callback) {
		taskPool.execute(new DownloadTask(taskId, wrapper, callback));
	}

	public void submitDownloadByUrl(int taskId, String url, ResultCallback callback) {
		DLWrapper wrapper = new DLWrapper();
		wrapper.url = url;
		submitDownload(taskId, wrapper, callback);
	}

	public void submitBackground(int taskId, BGTask.BGTaskInterface work, ResultCallback callback) {
		taskPool.execute(new BGTask(taskId, work, callback));
	}

	public void submitImage(Runnable r) {
		imagePool.execute(r);
	}

	public void submitImageDownload(int taskId, String url, String path, boolean foreground,
			ResultCallback callback) {
		// Three tries here, against the single try BCacheManager uses.
		ImageDownloadTask task = new ImageDownloadTask(3, url, path, foreground);
		task.taskId = taskId;
		task.callback = callback;
		imagePool.execute(task);
	}
}
