/*
 * Turns the key=value string from a Tencent redirect into token objects, checking every required
 * value before writing anything. Callers pass the query or fragment string; Utility.decodeUrl
 * splits it. A false return means the passed object kept its old values.
 */
package com.melnolin.library.weibo.tqq;

import android.os.Bundle;
import android.text.TextUtils;

import com.melnolin.library.weibo.qzone.QzoneAccessToken;
import com.melnolin.library.weibo.utils.Utility;

/**
 * Reads the token that a Tencent authorize page (Tencent Weibo, Qzone) put in its redirect:
 * access_token=...&expires_in=...&openid=...
 */
public class OAuthV2Client {

	/**
	 * The class holds only static helpers, so the private constructor stops anyone from creating
	 * an instance.
	 */
	private OAuthV2Client() {
	}

	/**
	 * Fills oauth from the query; false, and oauth untouched, unless it holds a token, a numeric
	 * expiry and an open id.
	 */
	public static boolean parseAccessTokenAndOpenId(String query, TweiboOAuthV2 oauth) {
		// A null query decodes to an empty Bundle, so the check below fails instead of throwing.
		Bundle values = Utility.decodeUrl(query);
		String accessToken = values.getString("access_token");
		String expiresIn = values.getString("expires_in");
		String openid = values.getString("openid");
		// All three values are checked before the first setter runs; that ordering is what leaves
		// oauth untouched on false.
		if (TextUtils.isEmpty(accessToken) || !isNumber(expiresIn) || TextUtils.isEmpty(openid)) {
			return false;
		}
		oauth.setAccessToken(accessToken);
		oauth.setExpiresIn(expiresIn);
		oauth.setOpenid(openid);
		// The open key is optional and may be null here.
		oauth.setOpenkey(values.getString("openkey"));
		return true;
	}

	/**
	 * Fills oauth from the query; false, and oauth untouched, unless it holds a token and a
	 * numeric expiry. The open id is asked for afterwards.
	 */
	public static boolean parseQzoneAccessToken(String query, QzoneAccessToken oauth) {
		Bundle values = Utility.decodeUrl(query);
		String accessToken = values.getString("access_token");
		String expiresIn = values.getString("expires_in");
		// Qzone redirects carry no open id, so only the token and expiry are required.
		if (TextUtils.isEmpty(accessToken) || !isNumber(expiresIn)) {
			return false;
		}
		oauth.setToken(accessToken);
		oauth.setExpiresIn(expiresIn);
		return true;
	}

	private static boolean isNumber(String s) {
		// Only plain digits pass, so null, "-1" and "3600.5" all fail; the setExpiresIn calls
		// above therefore get only digit strings.
		return s != null && s.matches("\\d+");
	}
}
