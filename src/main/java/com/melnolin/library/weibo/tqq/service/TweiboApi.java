/*
 * Declares the Tencent Weibo requests; each takes its parameters as a string map plus an
 * AsyncHttpResponseHandler for the answer, so any handler subclass can be passed.
 */
package com.melnolin.library.weibo.tqq.service;

import com.melnolin.library.util.http.AsyncHttpResponseHandler;

import java.util.HashMap;

public interface TweiboApi {

	public void addStatus(HashMap<String, String> params, AsyncHttpResponseHandler response);

	public void addStatusWithImgUrl(HashMap<String, String> params, AsyncHttpResponseHandler response);

	public void getHomeTimeline(HashMap<String, String> params, AsyncHttpResponseHandler response);

	public void getCurrentUserInfo(HashMap<String, String> params, AsyncHttpResponseHandler response);
}
