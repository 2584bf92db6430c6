package com.melnolin.library.test;

import android.util.Log;

import com.melnolin.library.weibo.qzone.io.QzoneUserinfoHandler;
import com.melnolin.library.weibo.qzone.io.model.QzoneUserInfo;

/**
 * Qzone user-info callback. Failures log the error and the response body; success logs the user's
 * name.
 */
class TestQzoneAPIActivity$1 extends QzoneUserinfoHandler {

	final TestQzoneAPIActivity activity;
	
	
	TestQzoneAPIActivity$1(TestQzoneAPIActivity activity){
		this.activity = activity;
	}

	@Override
	public void onFailure(Throwable error, String content) {
		Log.e("TestQzoneAPIActivity", error.toString() + ",content:" + content);
	}

	@Override
	public void onSuccess(QzoneUserInfo info) {
		Log.v("TestQzoneAPIActivity", "qzone user: " + info.name);
	}

}
