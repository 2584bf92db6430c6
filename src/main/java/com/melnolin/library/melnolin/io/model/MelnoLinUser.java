/*
 * Holds a user's login result: Gson fills the id, tokens, expiry and status pair, while the login
 * platform, its code and the detail record have no key mapping. calculateExpiresTime and
 * isSessionValid both parse expires_in with Long.parseLong, so a value that is not a whole number
 * throws NumberFormatException. The first reads it as seconds and the second as milliseconds since
 * the epoch.
 */
package com.melnolin.library.melnolin.io.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.melnolin.library.weibo.sina.Weibo.OauthPlatform;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MelnoLinUser implements Serializable {
	private static final long serialVersionUID = -6216793563281518694L;
	@SerializedName("uid")
	public String userId;
	public String expires_in;
	@SerializedName("access_token")
	public String accessToken;
	@SerializedName("refresh_token")
	public String refreshToken;
	@SerializedName("profile_path")
	public String profilePath;
	@SerializedName("status_code")
	public String statusCode;
	@SerializedName("status_value")
	public String statusValue;

	public OauthPlatform mLoginType;
	public int mLoginTypeCode;
	public MelnoLinUserDetailInfo detailInfo;

	/**
	 * Logs the expiry time given in seconds as a formatted date.
	 */
	public void calculateExpiresTime(String expires_in) {
		long l = Long.parseLong(expires_in);
		// Scaled to milliseconds for Date, so 1500000000 becomes 1500000000000.
		l = l * 1000;
		String y = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(
				l));
		Log.v("", "过期时间:" + y);
	}

	public boolean isLoginSuccessed() {
		// True as soon as any one of the four fields is non-empty, and false only when all four
		// are null or empty.
		return !(TextUtils.isEmpty(userId) && TextUtils.isEmpty(accessToken) && TextUtils.isEmpty(expires_in) && TextUtils
				.isEmpty(refreshToken));
	}

	public boolean isSessionValid() {
		long l = 0;
		// An empty expires_in leaves l at 0, which makes the result false.
		if (!TextUtils.isEmpty(expires_in)) {
			l = Long.parseLong(expires_in);
		}
		String y = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(
				l));
		Log.v("", "过期时间:" + y);
		String n = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis()));
		Log.v("", "当前时间:" + n);
		return !TextUtils.isEmpty(accessToken) && l != 0
				&& System.currentTimeMillis() < l;
	}

	@Override
	public String toString() {
		return "MelnoLinUser{" + "userId='" + userId + '\'' + ", expires_in='"
				+ expires_in + '\'' + ", refreshToken='" + refreshToken + '\''
				+ ", accessToken='" + accessToken + '\'' + ", profilePath='"
				+ profilePath + '\'' + ", statusCode='" + statusCode + '\''
				+ ", statusValue='" + statusValue + '\'' + ", mLoginType="
				+ mLoginType + ", mLoginTypeCode=" + mLoginTypeCode + '}';
	}
}
