/*
 * Turns a Qzone add-share JSON response into a boolean. onSuccess(int, JSONObject) re-serializes
 * the object and streams it with Gson's JsonReader, looking for a "msg" key. It then calls
 * onSuccess(boolean), which subclasses override. Parsing errors are reported to onFailure, and
 * onSuccess(boolean) is still called afterwards.
 */
package com.melnolin.library.weibo.qzone.io;

import com.google.gson.stream.JsonReader;
import com.melnolin.library.util.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.io.StringReader;

import org.json.JSONObject;

public class QzoneAddShareHandler extends JsonHttpResponseHandler {

	@Override
	public void onStart() {

	}

	@Override
	public void onFailure(Throwable e, String errorResponse) {

	}

	@Override
	public final void onSuccess(int statusCode, JSONObject response) {
		// handle resp data
		JsonReader reader = null;
		boolean successed = false;
		try {
			StringReader sr = new StringReader(response.toString());
			reader = new JsonReader(sr);
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				// The key match ignores case, but the value must be exactly "ok". For example,
				// {"ret":0,"msg":"ok"} gives true and {"msg":"OK"} gives false. If msg appears
				// more than once, the last one wins.
				if (key.equalsIgnoreCase("msg")) {
					String msg = reader.nextString();
					if(msg != null && msg.equals("ok")) {
						successed = true;
					} else {
						successed = false;
					}
				} else {
					reader.skipValue();
				}
			}

		} catch (Exception e) {
			onFailure(e, "QzoneAddShareHandler onSuccess　error");
		} finally {
			try {
				reader.endObject();
			} catch (IOException e) {
				onFailure(e, "QzoneAddShareHandler onSuccess　error");
			}
		}

		// Reached even after an exception, with false unless "ok" was read before the failure.
		onSuccess(successed);
	}

	public void onSuccess(boolean success) {

	}

	@Override
	public void onFinish() {
	
	}

}
