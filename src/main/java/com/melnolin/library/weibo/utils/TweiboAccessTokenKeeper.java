/*
 * Saves and restores the Tencent Weibo token in its own preferences file, using the same pattern
 * as SinaAccessTokenKeeper. The expiry is kept as an absolute time, so a restored token expires at
 * the same moment as the saved one.
 */
package com.melnolin.library.weibo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melnolin.library.utils.SharedPreferencesCompat;
import com.melnolin.library.weibo.tqq.TweiboOAuthV2;

/**
 * Keeps the Tencent Weibo token in the preferences, so a login outlasts the process.
 */
public class TweiboAccessTokenKeeper {

	/**
	 * The file name that all three methods use, kept apart from the Sina store.
	 */
	protected static final String PREFERENCES_NAME = "tweibo_token_store";

	public static void keepAccessToken(Context context, TweiboOAuthV2 accessToken) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("token", accessToken.getAccessToken());
		// getExpiresIn returns an absolute time in milliseconds, so it is restored below through
		// setExpiresTime and not setExpiresIn, which would add the current time.
		editor.putLong("expiresTime", accessToken.getExpiresIn());
		editor.putString("openId", accessToken.getOpenid());
		editor.putString("openKey", accessToken.getOpenkey());
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * Null unless a token, a positive expiresTime and an open id were stored; expiry is not
	 * compared with the current time here.
	 */
	public static TweiboOAuthV2 readAccessToken(Context context) {
		TweiboOAuthV2 accessToken = new TweiboOAuthV2();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		accessToken.setAccessToken(pref.getString("token", ""));
		accessToken.setExpiresTime(pref.getLong("expiresTime", 0));
		// The default "" for a missing open id makes the check below return null.
		accessToken.setOpenid(pref.getString("openId", ""));
		accessToken.setOpenkey(pref.getString("openKey", ""));
		if (TextUtils.isEmpty(accessToken.getAccessToken())
				|| accessToken.getExpiresIn() <= 0
				|| TextUtils.isEmpty(accessToken.getOpenid())) {
			return null;
		}
		return accessToken;
	}

	public static void clear(Context context) {
		// Reuses the Sina keeper's helper with this file's name, so only the Tencent Weibo store
		// is emptied.
		SinaAccessTokenKeeper.clear(context, PREFERENCES_NAME);
	}
}
