/*
 * Holds the Weixin app id and app key as constants.
 */
package com.melnolin.library.weibo.constant;

public class WeixinAppInfo {
	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	public static final String APP_KEY = "YOUR_WEIXIN_APP_KEY";
}
