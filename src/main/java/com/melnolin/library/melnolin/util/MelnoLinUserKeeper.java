/*
 * Saves login credentials (user id, access and refresh tokens, expiry, profile path and login
 * platform) to their own SharedPreferences file and restores them as a MelnoLinUser. readUser also
 * attaches the profile stored by MelnoLinUserDetailInfoKeeper. clear empties only this file, and
 * the profile file is cleared separately by MelnoLinUserDetailInfoKeeper.clear.
 */
package com.melnolin.library.melnolin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melnolin.library.melnolin.io.model.MelnoLinUser;
import com.melnolin.library.utils.SharedPreferencesCompat;
import com.melnolin.library.weibo.sina.Weibo;

public class MelnoLinUserKeeper {
	/**自定义键值保存到sharepreference中*/
	protected static final String PREFERENCES_NAME = "melnolin_user_store";


	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * 将userid，accesstoken等用户信息存入shared中
	 * @param context
	 * @param user
     */
	public static void keepUser(Context context, MelnoLinUser user) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("uid", user.userId);
		editor.putString("refresh_token", user.refreshToken);
		editor.putString("access_token", user.accessToken);
		editor.putString("profile_path", user.profilePath);
		editor.putString("expires_in", user.expires_in);
		// The platform is stored by enum ordinal, so reordering or inserting Weibo.OauthPlatform
		// constants changes which platform a saved value restores to. mLoginType must be non-null
		// here, or ordinal() throws NullPointerException.
		editor.putInt("login_type_code", user.mLoginType.ordinal());
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * 从用户偏好设置中，读取用户配置信息，构建{@link MelnoLinUser}
	 * @param context
	 * @return {@link MelnoLinUser}
     */
	public static MelnoLinUser readUser(Context context) {
		MelnoLinUser user = new MelnoLinUser();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
		user.userId = pref.getString("uid", "");
		user.refreshToken = pref.getString("refresh_token", "");
		user.accessToken = pref.getString("access_token", "");
		user.profilePath = pref.getString("profile_path","");
		user.expires_in = pref.getString("expires_in","");
		// With no saved type the code defaults to 0, the first OauthPlatform constant. A stored
		// ordinal beyond the current constants makes the array index throw.
		user.mLoginTypeCode = pref.getInt("login_type_code", 0);
		user.mLoginType = Weibo.OauthPlatform.values()[user.mLoginTypeCode];

		// A user counts as absent only when uid, access token and refresh token are all empty.
		// Otherwise the detail profile is loaded, and it is null when that store looks empty.
		if (TextUtils.isEmpty(user.userId) && TextUtils.isEmpty(user.accessToken) && TextUtils.isEmpty(user.refreshToken)) {
			return null;
		} else {
			user.detailInfo = MelnoLinUserDetailInfoKeeper.readUserDetailInfo(context);
			return user;
		}
	}
}
