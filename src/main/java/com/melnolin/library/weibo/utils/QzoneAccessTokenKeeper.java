/*
 * Saves, reads and clears a Qzone access token in its own SharedPreferences store. keepAccessToken
 * writes the token, expiry time and open ID under fixed keys, and readAccessToken reads those same
 * keys back, so the two key sets must stay in step.
 */
package com.melnolin.library.weibo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melnolin.library.utils.SharedPreferencesCompat;
import com.melnolin.library.weibo.qzone.QzoneAccessToken;

public class QzoneAccessTokenKeeper extends SinaAccessTokenKeeper {

	/**
	 * Store name that all three methods here pass to getSharedPreferences or to the inherited
	 * clear.
	 */
	protected static final String PREFERENCES_NAME = "qzone_token_store";

	public static void keepAccessToken(Context context,
			QzoneAccessToken accessToken) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("token", accessToken.getToken());
		editor.putLong("expiresTime", accessToken.getExpiresTime());
		editor.putString("openId", accessToken.getOpenId());
		SharedPreferencesCompat.apply(editor);
	}

	public static QzoneAccessToken readAccessToken(Context context) {
		QzoneAccessToken accessToken = new QzoneAccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		accessToken.setToken(pref.getString("token", ""));
		accessToken.setExpiresTime(pref.getLong("expiresTime", 0));
		accessToken.setOpenId(pref.getString("openId", ""));
		// A token is returned only if the token and open ID are non-empty and the expiry is above
		// zero; when nothing has been stored, the read defaults make this null.
		if (TextUtils.isEmpty(accessToken.getToken())
				|| accessToken.getExpiresTime() <= 0
				|| TextUtils.isEmpty(accessToken.getOpenId())) {
			return null;
		}
		return accessToken;
	}

	/**
	 * Empties the Qzone store; the clear inherited from SinaAccessTokenKeeper would empty Sina's.
	 */
	public static void clear(Context context) {
		clear(context, PREFERENCES_NAME);
	}

}
