/*
 * Implements SinaApi against the Weibo v2 REST API. Each call maps to one relative endpoint path
 * under the base URL set in the constructor. Timeline and user lookups use doGet and status
 * updates use doPost, both inherited from BaseAPIClient. The parameter map and handler are passed
 * through untouched.
 */
package com.melnolin.library.weibo.sina.io.service;

import com.melnolin.library.util.http.AsyncHttpResponseHandler;
import com.melnolin.library.util.http.BaseAPIClient;

import java.util.HashMap;

public class SinaApiImpl extends BaseAPIClient implements SinaApi {

	public SinaApiImpl(){
		// Base for the relative paths given to doGet and doPost below.
		this.API_SERVER_URL = "https://api.weibo.com/2";
	}
	@Override
	public void getCurrentUserinfo(HashMap<String, String> params,
			AsyncHttpResponseHandler handler) {
		doGet("/users/show.json", params, handler);
	}

	@Override
	public void getFriendsTimeline(HashMap<String, String> params,
			AsyncHttpResponseHandler handler) {
		doGet("/statuses/friends_timeline.json", params, handler);
	}

	@Override
	public void getPublicTimeline(HashMap<String,String> params, AsyncHttpResponseHandler handler) {
		doGet("/statuses/public_timeline.json", params, handler);
	}
	
	@Override
	public void updateStatus(HashMap<String, String> params,
			AsyncHttpResponseHandler handler) {
		doPost("/statuses/update.json", params, handler);
	}

	@Override
	public void updateStatusWithImgUrl(HashMap<String, String> params,
			AsyncHttpResponseHandler handler) {
		// Unlike updateStatus, this uses the four-argument doPost with true; BaseAPIClient defines
		// what that flag does.
		doPost("/statuses/upload_url_text.json", params, handler, true);
	}

}
