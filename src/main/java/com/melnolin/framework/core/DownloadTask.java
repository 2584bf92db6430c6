/*
 * Runs on a task-pool thread. It fetches through the wrapper, parses the UTF-8 JSON with
 * JsonDataParser, and sets result, reason and data before deliver builds the map for the callback.
 * Subclasses such as BGTask fill the outcome through the same setters, since deliver only reads
 * these fields.
 */
package com.melnolin.framework.core;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * A request run by TaskExecutor: fetches the wrapper's url, parses the JSON answer into DbTable
 * arrays and reports them to the callback under "data".
 */
public class DownloadTask implements Runnable {

	protected final int taskId;
	protected final DLWrapper wrapper;
	protected final ResultCallback callback;
	private String reason = null;
	/**
	 * Starts as failure, so deliver called without any setter reports "0".
	 */
	private String resultCode = "0";
	private HashMap<String, Object> data = null;

	public DownloadTask(int taskId, DLWrapper wrapper, ResultCallback callback) {
		this.taskId = taskId;
		this.wrapper = wrapper;
		this.callback = callback;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * "1" for success, "0" for failure.
	 */
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setData(HashMap<String, Object> data) {
		this.data = data;
	}

	@Override
	public void run() {
		byte[] bytes = wrapper.fetchBytes();
		JsonDataParser parser = null;
		try {
			// A null body from any failed fetch skips parsing and is reported with the HTTP
			// status, or 0 when nothing answered, e.g. "network error 404".
			parser = bytes == null ? null : new JsonDataParser(new String(bytes, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (parser == null) {
			setResultCode("0");
			setReason("network error " + wrapper.responseCode);
		} else if (!parser.parse()) {
			setResultCode("0");
			setReason("bad data");
		} else {
			setResultCode("1");
			setReason("success");
			setData(parser.getDataMap());
		}
		deliver();
	}

	/**
	 * Hands the outcome to the callback: "taskid", "result", "reason", "data" and, for a search,
	 * "keywords".
	 */
	protected void deliver() {
		HashMap<String, Object> results = new HashMap<String, Object>();
		results.put("taskid", Integer.valueOf(taskId));
		results.put("result", resultCode);
		results.put("reason", reason);
		results.put("data", data);
		if (wrapper != null && wrapper.keywords != null) {
			results.put("keywords", wrapper.keywords);
		}
		// A task without a callback still runs; its outcome is simply discarded.
		if (callback != null) {
			callback.onResult(results);
		}
	}
}
