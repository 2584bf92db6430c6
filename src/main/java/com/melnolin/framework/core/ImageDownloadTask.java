/*
 * A blocking download of one image into a file. BCacheManager runs it directly with one try and no
 * callback; TaskExecutor runs it on the image pool with three tries.
 */
package com.melnolin.framework.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Downloads one image to a local file, trying up to the given number of times, and reports to
 * callback: "taskid", "result" ("1"/"0"), "reason", "data" (the file path) and "foreground".
 */
public class ImageDownloadTask implements Runnable {

	public int taskId = 0;
	public ResultCallback callback = null;

	private final int tries;
	private final String url;
	private final String path;
	private final boolean foreground;

	public ImageDownloadTask(int tries, String url, String path, boolean foreground) {
		this.tries = tries;
		this.url = url;
		this.path = path;
		this.foreground = foreground;
	}

	@Override
	public void run() {
		String reason = "success";
		byte[] data = null;
		DLWrapper dl = new DLWrapper();
		// Stops at the first fetch that returns a body. A tries value of 0 or less makes no
		// request and reports a download failure with code 0.
		for (int i = 0; i < tries && data == null; i++) {
			data = dl.fetch(url);
		}
		if (data == null) {
			reason = "download failed " + dl.responseCode;
		} else {
			try {
				File file = new File(path);
				if (file.getParentFile() != null) {
					FileUtils.makeDirs(file.getParent());
				}
				// Writes the whole body at once and replaces any file already there; a write error
				// turns the result into a failure even though the download worked.
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			} catch (IOException e) {
				data = null;
				reason = "write failed " + e;
			}
		}
		HashMap<String, Object> results = new HashMap<String, Object>();
		results.put("taskid", Integer.valueOf(taskId));
		results.put("result", data == null ? "0" : "1");
		results.put("reason", reason);
		// Always the path, also on failure; only "result" tells the two apart.
		results.put("data", path);
		results.put("foreground", Boolean.valueOf(foreground));
		if (callback != null) {
			callback.onResult(results);
		}
	}
}
