/*
 * Maps a Qzone user-info JSON response onto QzoneUserInfo using the shared Gson from GsonUtil. The
 * result goes to onSuccess(QzoneUserInfo), which subclasses override; a null result or any
 * exception goes to onFailure instead.
 */
package com.melnolin.library.weibo.qzone.io;

import com.melnolin.library.melnolin.io.GsonUtil;
import com.melnolin.library.util.http.JsonHttpResponseHandler;
import com.melnolin.library.weibo.qzone.io.model.QzoneUserInfo;

import org.json.JSONObject;

public class QzoneUserinfoHandler extends JsonHttpResponseHandler {

	@Override
	public void onStart() {

	}

	@Override
	public void onFailure(Throwable e, String errorResponse) {

	}

	@Override
	public final void onSuccess(int statusCode, final JSONObject response) {
		try {
			QzoneUserInfo userInfo = GsonUtil.getInstance()
					.getGson().fromJson(response.toString(), QzoneUserInfo.class);
			// Sending a null result down the failure path means onSuccess(QzoneUserInfo) only ever
			// gets a non-null object. Exceptions thrown by a subclass's onSuccess are also caught
			// and reported to onFailure.
			if (userInfo == null) {
				throw new RuntimeException("QzoneUserInfo data is null");
			}
			onSuccess(userInfo);

		} catch (Exception e) {
			onFailure(e, "QzoneUserinfoHandler pargeJson error");
		}
	}

	public void onSuccess(QzoneUserInfo userInfo) {
		
	}

	@Override
	public void onFinish() {
	
	}

}
