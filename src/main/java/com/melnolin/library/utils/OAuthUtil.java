/*
 * Starts login for one of three platforms. Each entry point first records the chosen platform on
 * the Weibo singleton, then either opens OauthActivity with the platform's enum ordinal as an int
 * and the caller's request code, or for Sina hands off to an SsoHandler. The platform must be set
 * before launching so later steps can tell which login is running.
 */
package com.melnolin.library.utils;

import android.app.Activity;

import com.melnolin.library.weibo.OauthActivity;
import com.melnolin.library.weibo.sina.Weibo;
import com.melnolin.library.weibo.sina.Weibo.OauthPlatform;
import com.melnolin.library.weibo.sina.sso.SsoHandler;
import com.melnolin.library.weibo.sina.sso.WeiboSsoLoginListener;

public class OAuthUtil {

    private OAuthUtil() {
    }

    public static void qzoneOauth(Activity activity, int requestCode) {
        Weibo.getInstance().setCurrentOauthPlatform(OauthPlatform.QZONE);
        OauthActivity.lunch(activity, OauthPlatform.QZONE.ordinal(), requestCode);
    }

    public static void sinaOauth(Activity activity, int requestCode) {
        sinaOauth(activity, requestCode, null, null);
    }

    /**
     * A null ssoHandler selects the activity-based login; otherwise the SSO handler is used and
     * activity is ignored.
     */
    public static void sinaOauth(Activity activity, int requestCode, SsoHandler ssoHandler,
            WeiboSsoLoginListener weiboSsoLoginListener) {
        Weibo.getInstance().setCurrentOauthPlatform(OauthPlatform.SINA);

        if (ssoHandler == null) // 采用默认方式登录
        {
            OauthActivity.lunch(activity, OauthPlatform.SINA.ordinal(), requestCode);
        }
        else // 使用SSO登录
        {
            ssoHandler.authorize(weiboSsoLoginListener, requestCode);
        }
    }

    /**
     * Passes a null activity and request code -1, so it relies on a non-null ssoHandler to take
     * the SSO branch.
     */
    public static void sinaSsoOauth(SsoHandler ssoHandler,
            WeiboSsoLoginListener weiboSsoLoginListener) {
        sinaOauth(null, -1, ssoHandler, weiboSsoLoginListener);
    }

    public static void tweiboOauth(Activity activity, int requestCode) {
        Weibo.getInstance().setCurrentOauthPlatform(OauthPlatform.TWEIBO);
        OauthActivity.lunch(activity, OauthPlatform.TWEIBO.ordinal(), requestCode);
    }

}
