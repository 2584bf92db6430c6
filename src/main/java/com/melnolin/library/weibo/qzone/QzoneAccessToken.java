/*
 * Adds the QQ open id to the Sina token fields and reuses their token, expiry and validity check;
 * the id stays null until it is set.
 */
package com.melnolin.library.weibo.qzone;

import com.melnolin.library.weibo.sina.SinaAccessToken;

/**
 * A QQ (Qzone) OAuth2 token. The open id that names the user comes in a second request, after the
 * token.
 */
public class QzoneAccessToken extends SinaAccessToken {

	private String mOpenId;

	public String getOpenId() {
		return mOpenId;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}
}
