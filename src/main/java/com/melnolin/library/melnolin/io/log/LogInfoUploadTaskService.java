/*
 * Drains the shared log queue one task at a time. Each start command tries to run the head task; a
 * success removes it and moves on, while an empty queue or a failure stops the service.
 * mIsTaskRunning keeps overlapping start commands from sending the same head twice.
 */
package com.melnolin.library.melnolin.io.log;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class LogInfoUploadTaskService extends Service implements
		LogInfoUploadTask.TaskCallback {

	private static final String TAG = "LogInfoUploadTaskService";

	public boolean mIsTaskRunning;

	private LogInfoUploadTaskQueue mTaskQueue;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.mTaskQueue = MelnoLinSendLogUtil.getInstance(this).getTaskQueue();
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		executeNextTask();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		// Sticky, so the system can recreate the service, and onCreate then reads the queue again.
		return START_STICKY;
	}

	private void executeNextTask() {
		if (!mIsTaskRunning) {
			LogInfoUploadTask task = this.mTaskQueue.peek();
			if (task != null) {
				mIsTaskRunning = true;
				task.execute(this);
			} else {
				Log.i(TAG, "LogInfo Service stopping!");
				stopSelf();
			}
		}
	}

	@Override
	public void onSuccess() {
		this.mTaskQueue.remove();
		this.mIsTaskRunning = false;
		executeNextTask();
	}

	@Override
	public void onFailure() {
		Log.i(TAG, "onFailure LogInfo Service stopping!");
		stopSelf();
	}
}
