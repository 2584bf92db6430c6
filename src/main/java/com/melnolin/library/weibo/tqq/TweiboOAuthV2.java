/*
 * Holds a Tencent Weibo login: an access token, its absolute expiry time, and the open id and open
 * key. OAuthV2Client fills it from a redirect, and TweiboAccessTokenKeeper saves it and restores
 * it. isSessionValid decides whether it can be used, and getTokenParamsList supplies the fields
 * every API request needs.
 */
package com.melnolin.library.weibo.tqq;

import android.text.TextUtils;

import com.melnolin.library.weibo.sina.Weibo;

import java.util.HashMap;

/**
 * A Tencent Weibo OAuth2 token with the open id and open key that come with it.
 */
public class TweiboOAuthV2 {

	/**
	 * Starts empty, so a new instance fails isSessionValid until a token is set.
	 */
	private String accessToken = "";
	/** The moment the token expires, in milliseconds since the epoch. */
	private long expiresIn = 0;
	/**
	 * Null until set; getTokenParamsList puts it into the parameters as it is.
	 */
	private String openid;
	private String openkey;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * @return the moment the token expires, in milliseconds since the epoch
	 */
	public long getExpiresIn() {
		return expiresIn;
	}

	/**
	 * @param seconds seconds from now, as the platform sends them
	 */
	public void setExpiresIn(String seconds) {
		// Turns a relative expiry into an absolute one: "3600" set at time T stores T + 3,600,000
		// ms. A non-numeric string throws NumberFormatException.
		expiresIn = System.currentTimeMillis() + Long.parseLong(seconds) * 1000;
	}

	/**
	 * Takes an absolute time, as getExpiresIn returns it, so a stored value can be restored
	 * without adding the current time again.
	 */
	public void setExpiresTime(long expiresTime) {
		expiresIn = expiresTime;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getOpenkey() {
		return openkey;
	}

	public void setOpenkey(String openkey) {
		this.openkey = openkey;
	}

	public boolean isSessionValid() {
		// Needs both a token and a future expiry; the default expiry of 0 is always in the past.
		return !TextUtils.isEmpty(accessToken) && System.currentTimeMillis() < expiresIn;
	}

	/**
	 * The parameters every open API call carries; a new map each call, so callers add their own.
	 */
	public HashMap<String, String> getTokenParamsList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oauth_consumer_key", Weibo.TWEIBO_APP_KEY);
		params.put("access_token", accessToken);
		params.put("openid", openid);
		params.put("clientip", "127.0.0.1");
		params.put("oauth_version", "2.a");
		params.put("scope", "all");
		params.put("format", "json");
		return params;
	}
}
