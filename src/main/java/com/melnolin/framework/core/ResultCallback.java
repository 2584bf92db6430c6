/*
 * The tasks here call it from the worker thread that ran them, so a receiver must post any view
 * work to the main thread itself.
 */
package com.melnolin.framework.core;

import java.util.HashMap;

/**
 * Receives the outcome of a background task as a map: "taskid" (Integer), "result" ("1" success,
 * "0" failure), "reason" and "data", plus task-specific keys.
 */
public interface ResultCallback {
	public void onResult(HashMap<String, Object> results);
}
