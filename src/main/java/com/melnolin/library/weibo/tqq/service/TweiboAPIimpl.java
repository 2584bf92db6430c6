/*
 * Sends each TweiboApi call to its own path under API_SERVER_URL through BaseAPIClient: posting a
 * status uses POST and reading user info uses GET.
 */
package com.melnolin.library.weibo.tqq.service;

import com.melnolin.library.util.http.AsyncHttpResponseHandler;
import com.melnolin.library.util.http.BaseAPIClient;

import java.util.HashMap;

public class TweiboAPIimpl extends BaseAPIClient implements TweiboApi {

	public TweiboAPIimpl() {
		// Set in the constructor for BaseAPIClient to use; the paths passed to doPost and doGet
		// below are relative to this base.
		API_SERVER_URL = "https://open.t.qq.com/api";
	}

	@Override
	public void addStatus(HashMap<String, String> params, AsyncHttpResponseHandler response) {
		doPost("/t/add", params, response);
	}

	@Override
	public void addStatusWithImgUrl(HashMap<String, String> params, AsyncHttpResponseHandler response) {
		doPost("/t/add_pic_url", params, response);
	}

	@Override
	public void getHomeTimeline(HashMap<String, String> params, AsyncHttpResponseHandler response) {

	}

	@Override
	public void getCurrentUserInfo(HashMap<String, String> params, AsyncHttpResponseHandler response) {
		doGet("/user/info", params, response);
	}
}
