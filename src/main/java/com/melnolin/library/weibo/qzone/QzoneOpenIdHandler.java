/*
 * Unwraps the callback-padded answer, pulls out the open id and hands it to onSuccess(String) in
 * place of the body text.
 */
package com.melnolin.library.weibo.qzone;

import com.melnolin.library.util.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

/**
 * Reads the open id from the answer of oauth2.0/me, a JSON object wrapped in a callback:
 * callback( {"client_id":"...","openid":"..."} );
 */
public class QzoneOpenIdHandler extends AsyncHttpResponseHandler {

	/**
	 * An answer without an open id (the platform's error answer) goes to onFailure with the body.
	 */
	@Override
	public final void onSuccess(int statusCode, String content) {
		String openId = null;
		try {
			// Keeps the text from the first { to the last }; missing braces or null content throw
			// and end in onFailure.
			JSONObject json = new JSONObject(content.substring(content.indexOf('{'), content.lastIndexOf('}') + 1));
			openId = json.optString("openid", null);
		} catch (Exception e) {
			onFailure(e, content);
			return;
		}
		// An empty open id counts as missing.
		if (openId == null || openId.length() == 0) {
			onFailure(new RuntimeException("QzoneOpenIdHandler no openid"), content);
			return;
		}
		onSuccess(openId);
	}

	/**
	 * Override this to get the open id.
	 */
	@Override
	public void onSuccess(String openId) {
	}
}
