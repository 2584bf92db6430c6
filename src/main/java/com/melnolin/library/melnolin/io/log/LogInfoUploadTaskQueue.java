/*
 * Persists upload tasks in a Gson-serialized file under the app's files directory. It starts the
 * upload service whenever there is work: on construction if the file still holds entries, and
 * after each add. The service peeks at the head and removes it only after a successful send, so
 * entries survive failures and restarts.
 */
package com.melnolin.library.melnolin.io.log;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.melnolin.library.util.tape.FileObjectQueue;
import com.melnolin.library.util.tape.ObjectQueue;
import com.melnolin.library.util.tape.TaskQueue;

import java.io.File;
import java.io.IOException;

public class LogInfoUploadTaskQueue extends TaskQueue<LogInfoUploadTask> {
	private static final String FILENAME = "melnolin_loginfo_task_queue";
	private final Context mContext;

	private LogInfoUploadTaskQueue(ObjectQueue<LogInfoUploadTask> delegate,
			Context context) {
		super(delegate);
		this.mContext = context;
		if (this.size() > 0) {
			startService();
		}
	}

	public static LogInfoUploadTaskQueue create(Context context, Gson gson) {
		GsonConverter<LogInfoUploadTask> converter = new GsonConverter<LogInfoUploadTask>(
				gson, LogInfoUploadTask.class);
		File queueFile = new File(context.getFilesDir(), FILENAME);
		FileObjectQueue<LogInfoUploadTask> delegate = null;
		try {
			delegate = new FileObjectQueue<LogInfoUploadTask>(queueFile,
					converter);
		} catch (IOException e) {
			// A queue file that cannot be opened is treated as fatal.
			throw new RuntimeException("Unable to create file queue.", e);
		}
		return new LogInfoUploadTaskQueue(delegate, context);
	}

	private void startService() {
		mContext.startService(new Intent(mContext,
				LogInfoUploadTaskService.class));
	}

	@Override
	public void add(LogInfoUploadTask entry) {
		super.add(entry);
		// A repeated start while a send is in flight is ignored by the service's running flag.
		startService();
	}

	@Override
	public void remove() {
		super.remove();
	}

}
