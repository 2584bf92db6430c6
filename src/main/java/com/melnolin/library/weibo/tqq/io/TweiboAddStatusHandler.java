/*
 * Reduces the JSON answer to a status post into one boolean callback. A transport or parse failure
 * reports false.
 */
package com.melnolin.library.weibo.tqq.io;

import com.melnolin.library.util.http.JsonHttpResponseHandler;

import org.json.JSONObject;

/**
 * The answer of t/add and t/add_pic_url, told as one flag: true when "ret" is 0. A request that
 * got no answer counts as not sent, so callers only override onSuccess(boolean).
 */
public class TweiboAddStatusHandler extends JsonHttpResponseHandler {

	@Override
	public final void onSuccess(int statusCode, JSONObject response) {
		// An answer without "ret" reads as -1 and so counts as failed.
		onSuccess(response.optInt("ret", -1) == 0);
	}

	@Override
	public void onFailure(Throwable error, String content) {
		onSuccess(false);
	}

	public void onSuccess(boolean success) {
	}
}
