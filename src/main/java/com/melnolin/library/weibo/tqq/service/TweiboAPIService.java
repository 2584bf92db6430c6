/*
 * Holds one shared client for the Tencent Weibo open API. Each request method takes the token
 * parameters from the stored TweiboOAuthV2, adds its own fields, and hands the map and handler to
 * TweiboAPIimpl. setAccessToken must be called before any request, because mTweiboOAuth starts
 * unset.
 */
package com.melnolin.library.weibo.tqq.service;

import com.melnolin.library.weibo.tqq.TweiboOAuthV2;
import com.melnolin.library.weibo.tqq.io.TweiboAddStatusHandler;
import com.melnolin.library.weibo.tqq.io.TweiboUserinfoHandler;

import java.util.HashMap;

public class TweiboAPIService {
	private TweiboApi mTweiboApi = null;
	private TweiboOAuthV2 mTweiboOAuth;

	TweiboAPIService() {
		if (mTweiboApi == null) {
			mTweiboApi = new TweiboAPIimpl();
		}
	}

	public static TweiboAPIService getInstance() {

		return SingletonHolder.INSTANCE;
	}

	public void addStatus(String status, TweiboAddStatusHandler response) {
		// The map comes from the stored token, so its token parameters go out with the request;
		// "content" carries the post text.
		HashMap<String, String> mHashMap = mTweiboOAuth.getTokenParamsList();
		mHashMap.put("content", status);
		mTweiboApi.addStatus(mHashMap, response);
	}

	public void addStatusWithImgUrl(String status, String imgUrl,
			TweiboAddStatusHandler response) {
		HashMap<String, String> mHashMap = mTweiboOAuth.getTokenParamsList();
		mHashMap.put("content", status);
		mHashMap.put("pic_url", imgUrl);
		mTweiboApi.addStatusWithImgUrl(mHashMap, response);
	}

	public TweiboOAuthV2 getAccessToken() {
		return mTweiboOAuth;
	}

	public void getCurrentUserInfo(TweiboUserinfoHandler response) {
		HashMap<String, String> mHashMap = mTweiboOAuth.getTokenParamsList();
		mTweiboApi.getCurrentUserInfo(mHashMap, response);
	}

	public void setAccessToken(TweiboOAuthV2 mAccessToken) {
		this.mTweiboOAuth = mAccessToken;
	}

	/**
	 * The JVM builds INSTANCE once, when this holder class is first loaded by a getInstance call.
	 */
	private static class SingletonHolder {
		private static final TweiboAPIService INSTANCE = new TweiboAPIService();
	}
}
