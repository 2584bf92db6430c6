/*
 * Singleton that queues Runnables on the main looper; image tasks use it to set views.
 */
package com.melnolin.framework.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread. initHandler must run first (OMApplication.onCreate).
 */
public class MainThreadPoster {

	private static MainThreadPoster instance = new MainThreadPoster();
	private static Handler handler = null;

	private MainThreadPoster() {
	}

	public static MainThreadPoster getInstance() {
		return instance;
	}

	public static void initHandler() {
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * handler is null until initHandler runs, so posting earlier throws NullPointerException.
	 */
	public boolean post(Runnable r) {
		return handler.post(r);
	}

	public boolean postDelayed(Runnable r, long delayMillis) {
		return handler.postDelayed(r, delayMillis);
	}
}
