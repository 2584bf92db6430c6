/*
 * Contract for Weibo requests. Each method takes a finished parameter map and an async handler and
 * returns nothing, so results arrive only through the handler.
 */
package com.melnolin.library.weibo.sina.io.service;

import com.melnolin.library.util.http.AsyncHttpResponseHandler;

import java.util.HashMap;

public interface SinaApi {
    void getPublicTimeline(HashMap<String,String> params, AsyncHttpResponseHandler handler);

	void getCurrentUserinfo(HashMap<String, String> params, AsyncHttpResponseHandler handler);

	void getFriendsTimeline(HashMap<String, String> params, AsyncHttpResponseHandler handler);

	void updateStatus(HashMap<String, String> params, AsyncHttpResponseHandler handler);

	void updateStatusWithImgUrl(HashMap<String, String> params, AsyncHttpResponseHandler handler);
}
