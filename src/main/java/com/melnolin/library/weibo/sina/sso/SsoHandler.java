/*
 * Starts a Sina login and reports how it ended to a WeiboSsoLoginListener. authorize stores the
 * listener and opens the Weibo client's SSO activity under SSO_REQUEST_CODE, or falls back to
 * OauthActivity when no such activity resolves. The hosting activity must pass its
 * onActivityResult arguments to authorizeCallBack, which turns the client's extras into one
 * listener call. The listener is the only state the two calls share, so authorize must run before
 * any answer can be handled.
 */
package com.melnolin.library.weibo.sina.sso;

import android.app.Activity;
import android.content.Intent;

import com.melnolin.library.utils.OauthService;
import com.melnolin.library.weibo.OauthActivity;
import com.melnolin.library.weibo.sina.SinaAccessToken;
import com.melnolin.library.weibo.sina.Weibo;
import com.melnolin.library.weibo.sina.Weibo.OauthPlatform;
import com.melnolin.library.weibo.sina.WeiboDialogError;
import com.melnolin.library.weibo.sina.WeiboException;

/**
 * Sina login through the Weibo client (single sign-on). Where the client is not installed, the
 * web authorize page opens instead, in OauthActivity.
 */
public class SsoHandler {

    /** The request code of the Weibo client's answer; the activity hands it to authorizeCallBack. */
    public static final int SSO_REQUEST_CODE = 32973;

    /**
     * Package and activity of the Weibo client that the explicit intent in authorize targets.
     */
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final String WEIBO_SSO_ACTIVITY = "com.sina.weibo.SSOActivity";

    private final Activity mActivity;
    /**
     * Set by authorize and read by authorizeCallBack; while it is null, every answer is ignored.
     */
    private WeiboSsoLoginListener mListener;

    public SsoHandler(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param requestCode without the client, passed to OauthActivity as where the login came from;
     *                    its result then comes back under the Sina request code
     */
    public void authorize(WeiboSsoLoginListener listener, int requestCode) {
        mListener = listener;
        // The app key and redirect url travel as extras so the client can authorize this app.
        Intent intent = new Intent();
        intent.setClassName(WEIBO_PACKAGE, WEIBO_SSO_ACTIVITY);
        intent.putExtra("appKey", Weibo.SINA_APP_KEY);
        intent.putExtra("redirectUri", Weibo.redirecturl);
        // resolveActivity returns null when no installed app has this component, which means the
        // Weibo client is missing.
        if (mActivity.getPackageManager().resolveActivity(intent, 0) != null) {
            mActivity.startActivityForResult(intent, SSO_REQUEST_CODE);
        } else {
            // The web fallback does not report back through authorizeCallBack, because its result
            // arrives under a different request code.
            OauthActivity.lunch(mActivity, OauthPlatform.SINA.ordinal(), requestCode);
        }
    }

    /**
     * Reads the Weibo client's answer: a valid token is kept in OauthService before the listener
     * hears onComplete.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // Results for other request codes belong to the activity and are left alone.
        if (requestCode != SSO_REQUEST_CODE || mListener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            String error = data.getStringExtra("error");
            // Even with RESULT_OK, the extras can carry an error; "access_denied" is treated as
            // the user declining, not as a failure.
            if ("access_denied".equals(error)) {
                mListener.onCancel();
            } else if (error != null) {
                mListener.onError(new WeiboDialogError(error));
            } else {
                SinaAccessToken token = new SinaAccessToken(data.getStringExtra("access_token"),
                        data.getStringExtra("expires_in"));
                // The uid and code are copied onto the token before it is checked and stored, so a
                // stored token always carries them.
                token.setUserId(data.getStringExtra("uid"));
                token.setCode(data.getStringExtra("code"));
                // A result without a token or expiry fails this check and is reported as an
                // exception, not as a cancel.
                if (token.isSessionValid()) {
                    OauthService.getInstance().setSinaAccessToken(mActivity, token);
                    mListener.onComplete();
                } else {
                    mListener.onWeiboException(new WeiboException("no valid access token from the Weibo client"));
                }
            }
        } else if (data != null && data.getStringExtra("error") != null) {
            mListener.onError(new WeiboDialogError(data.getStringExtra("error")));
        } else {
            // Any other answer, such as RESULT_CANCELED without data, counts as the user backing
            // out.
            mListener.onCancel();
        }
    }
}
