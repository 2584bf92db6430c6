/*
 * Holds one log record as a version path plus four slash-prefixed segments, and sends itself
 * through the API service's log call. The HTTP handler reports the result to a TaskCallback, so
 * the queue runner can either drop the entry or stop. The builder fills the segment fields before
 * the task is queued. toString joins the segments into the text logged on both outcomes.
 */
package com.melnolin.library.melnolin.io.log;

import android.util.Log;

import com.melnolin.library.melnolin.io.service.MelnoLinApiService;
import com.melnolin.library.util.http.AsyncHttpResponseHandler;
import com.melnolin.library.util.tape.Task;

/**
 *	日志埋点
 */
public class LogInfoUploadTask implements Task<LogInfoUploadTask.TaskCallback> {

	private static final long serialVersionUID = 8018796592687052878L;

	public interface TaskCallback {
		void onSuccess();

		void onFailure();
	}

	/**
	 * Starts with '/' like every segment, so the pieces can be joined without separators.
	 */
	public String log_version = "/1001";

	public String appSegment;

	public String deviceSegment;

	public String userSegment;

	public String actionSegment;

	@Override
	public void execute(final TaskCallback callback) {
		MelnoLinApiService.getInstance().sendMelnoLinLog(this,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						Log.e("LogInfoUploadTask", "LogInfoUploadTask error "
								+ error.toString() + ",content:" + content);
						Log.e("LogInfoUploadTask", "LogInfoUploadTask send error : " + LogInfoUploadTask.this.toString());
						callback.onFailure();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("LogInfoUploadTask", "statusCode : " + statusCode
								+ ",LogInfoUploadTask sended :" + LogInfoUploadTask.this.toString());
						callback.onSuccess();
					}
				});
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.appSegment);
		builder.append(this.deviceSegment);
		builder.append(this.userSegment);
		builder.append(this.actionSegment);
		return builder.toString();
	}

}
