/*
 * Runs five periodic background jobs on a shared pool of two threads and lets callers cancel any
 * of them. startAll schedules each singleton Runnable with a fixed delay and records its
 * ScheduledFuture in futures, keyed by that Runnable, so removeTask can find and cancel it.
 */
package com.melnolin.tool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.melnolin.framework.tool.LogUtil;

public class TaskScheduler {

	static TaskScheduler instance = new TaskScheduler();

	private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);

	private final Map<Runnable, ScheduledFuture<?>> futures = new ConcurrentHashMap<Runnable, ScheduledFuture<?>>();
	
	/**
	 * These intervals and the initial delays below are in seconds: 3600 for the heartbeat, 300 for
	 * data sync and log flush, 600 for polling and 18000 for the version check.
	 */
	int heartbeatInterval = 60 * 60; // 1hr
	int dataSyncInterval = 5 * 60; // 5min
	int dailyInterval = 24 * 60;
	int logFlushInterval = 5 * 60; // 5min
	int pollingInterval = 10 * 60; // 10min
	int versionCheckInterval = 5 * 60 * 60; // 5hr
	int retryCount = 10;
	
	private TaskScheduler() {
	}

	public static TaskScheduler getInstance() {
		return instance;
	}

	void scheduleHeartbeat() {
		// Initial delays of 5, 10, 15, 20 and 13 seconds across the five jobs stagger their first
		// runs.
		futures.put(ConfigManager.getInstance(), executor.scheduleWithFixedDelay(ConfigManager.getInstance(), 5, heartbeatInterval,
				TimeUnit.SECONDS));
	}

	void scheduleDataSync() {
		futures.put(IpLookup.getInstance(), executor.scheduleWithFixedDelay(IpLookup.getInstance(), 10, dataSyncInterval,
				TimeUnit.SECONDS));
	}

	void scheduleLogFlush() {
		futures.put(Tool_Log.getInstance(), executor.scheduleWithFixedDelay(Tool_Log.getInstance(), 15, logFlushInterval,
				TimeUnit.SECONDS));
	}

	private void schedulePolling() {
		futures.put(DeviceActivator.getInstance(), executor.scheduleWithFixedDelay(DeviceActivator.getInstance(), 20, pollingInterval,
				TimeUnit.SECONDS));
	}

	private void scheduleVersionCheck() {
		futures.put(Tool_Version.getInstance(), executor.scheduleWithFixedDelay(Tool_Version.getInstance(), 13, versionCheckInterval,
				TimeUnit.SECONDS));
	}

	private void onStartup() {
	}

	public void removeTask(Runnable task) {
		ScheduledFuture<?> future = futures.remove(task);
		// cancel(false) lets a run already in progress finish; a task that was never recorded in
		// the map falls back to removal from the executor queue.
		boolean b = future != null ? future.cancel(false) : executor.remove(task);
		LogUtil.info(
				"Tool_TimerTask", "移除定时任务 ：" + b);
	}

	/**
	 * 开始所有定时任务
	 */
	public void startAll() {
		scheduleHeartbeat();
		scheduleDataSync();
		scheduleLogFlush();
		schedulePolling();
		scheduleVersionCheck();
		onStartup();
	}

}
