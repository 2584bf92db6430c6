/*
 * Saves and restores the Sina token in its own preferences file. keepAccessToken writes the token,
 * its absolute expiry time and the uid; readAccessToken rebuilds a token from those keys; and
 * clear empties the file. TweiboAccessTokenKeeper reuses the package-private clear helper for its
 * own file.
 */
package com.melnolin.library.weibo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melnolin.library.utils.SharedPreferencesCompat;
import com.melnolin.library.weibo.sina.SinaAccessToken;

/**
 * Keeps the Sina token in the preferences, so a login outlasts the process.
 */
public class SinaAccessTokenKeeper {

	/**
	 * The file name that keepAccessToken, readAccessToken and clear all use, so they always act on
	 * the same store.
	 */
	protected static final String PREFERENCES_NAME = "sina_token_store";

	public static void keepAccessToken(Context context, SinaAccessToken accessToken) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		// Only the token, expiry and uid are saved; the code that SsoHandler sets on the token is
		// not.
		editor.putString("token", accessToken.getToken());
		// getExpiresTime is stored as it is, and setExpiresTime below reads it back with the same
		// key.
		editor.putLong("expiresTime", accessToken.getExpiresTime());
		editor.putString("uid", accessToken.getUserId());
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * Null unless a token and a positive expiresTime were stored; expiry is not compared with the
	 * current time here.
	 */
	public static SinaAccessToken readAccessToken(Context context) {
		SinaAccessToken accessToken = new SinaAccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		// Missing keys read as "" and 0, which the check below turns into null.
		accessToken.setToken(pref.getString("token", ""));
		accessToken.setExpiresTime(pref.getLong("expiresTime", 0));
		accessToken.setUserId(pref.getString("uid", ""));
		if (TextUtils.isEmpty(accessToken.getToken()) || accessToken.getExpiresTime() <= 0) {
			return null;
		}
		return accessToken;
	}

	public static void clear(Context context) {
		clear(context, PREFERENCES_NAME);
	}

	/**
	 * Package-private so that TweiboAccessTokenKeeper can clear its own file by name.
	 */
	static void clear(Context context, String preferencesName) {
		SharedPreferences pref = context.getSharedPreferences(preferencesName,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		// Removes every key in the named file, not only the keys written above.
		editor.clear();
		SharedPreferencesCompat.apply(editor);
	}
}
