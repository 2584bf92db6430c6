/*
 * Runs the web-based OAuth login for one platform. Its arguments hold the platform ordinal and a
 * comeFrom value; onCreate turns them into the authorize URL, and onCreateView loads that URL in a
 * WebView after clearing cookies. WeiboWebViewClient calls handleRedirectUrl when the redirect
 * page starts, which picks a per-platform parser. The parser stores the token through OauthService
 * and, on success, returns RESULT_OK with comeFrom and finishes the host activity.
 * foundedRedirectUrlIndex is shared with the client so the redirect is handled only once for each
 * fragment creation.
 */
package com.melnolin.library.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.melnolin.R;
import com.melnolin.library.utils.OauthService;
import com.melnolin.library.weibo.qzone.QzoneAccessToken;
import com.melnolin.library.weibo.sina.SinaAccessToken;
import com.melnolin.library.weibo.sina.Weibo;
import com.melnolin.library.weibo.sina.Weibo.OauthPlatform;
import com.melnolin.library.weibo.tqq.OAuthV2Client;
import com.melnolin.library.weibo.tqq.TweiboOAuthV2;
import com.melnolin.library.weibo.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 负责显示微博登陆页面，处理微博回调页面
 *
 */

public class OauthFragment extends Fragment {

    public static final String EXTRA_OAUTHPLATFORM = "oauth_platform";
	public static final String EXTRA_OAUTHCOMEFROM = "oauth_comefrom";

    static final String TAG = OauthFragment.class.getSimpleName();

    private OauthPlatform mCurrentPlatform;

    public static String app_key = "";
    public static String redirecturl = "";
    private String mAuthorUrl;

	private int mComeFrom = -1;

    WebView mWebView;

    /**
     * 0 means the redirect has not been handled yet; WeiboWebViewClient increments it when it
     * passes the first redirect URL here.
     */
    int foundedRedirectUrlIndex = 0;

    /**
     * 通过OauthPlatform获得authorurl
     */
    private void construAuthorUrl(OauthPlatform platformType)
    {
        mAuthorUrl = Weibo.getInstance(platformType).construAuthorUrl();
    }

    /**
     * 获得从上一个界面传过来的数据
     */
    private void getBundleData()
    {
        // Reset on each creation so a new fragment instance handles its own redirect again.
        foundedRedirectUrlIndex = 0;
        // Without the platform key, mCurrentPlatform and mAuthorUrl stay null.
        if (getArguments().containsKey(EXTRA_OAUTHPLATFORM))
        {
			int currentPlatformInt = getArguments().getInt(EXTRA_OAUTHPLATFORM);
            mCurrentPlatform = OauthPlatform.values()[currentPlatformInt];

			mComeFrom = getArguments().getInt(EXTRA_OAUTHCOMEFROM);

            Log.v(TAG, "currentPlatform : " + mCurrentPlatform);
            construAuthorUrl(mCurrentPlatform );
        }
    }

    /**
     * 获得OauthFragment实例
     *
     * @return OauthFragment实例
     */
    public static OauthFragment getInstance(OauthPlatform platform, int comeFrom) {
        OauthFragment oFragment = new OauthFragment();

        Bundle args = new Bundle();
        // Stores the ordinal; getBundleData maps it back through OauthPlatform.values().
        args.putInt(EXTRA_OAUTHPLATFORM, platform.ordinal());
		args.putInt(EXTRA_OAUTHCOMEFROM, comeFrom);
        oFragment.setArguments(args);

        return oFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getBundleData();
    }

    /**
     * 专门负责处理新浪回调的method data:授权的回调url，权限码
     */
    private void handleSinaCallback(String data) {

        Bundle values = Utility.parseUrl(data);

        String error = values.getString("error");
        String error_code = values.getString("error_code");
        // Success needs both error and error_code to be absent. For example, a callback with
        // access_token, expires_in and uid stores a SinaAccessToken and finishes the activity. The
        // failure branches below only log, so the activity stays open and no result is set.
        if (error == null && error_code == null) {
            String access_token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            String uid = values.getString("uid");

            SinaAccessToken token = new SinaAccessToken(access_token, expires_in);
            token.setUserId(uid);
			OauthService.getInstance().setSinaAccessToken(getActivity(), token);

            oauthLoginSuccessed();
        } else if ("access_denied".equals(error)) {
            // 用户或授权服务器拒绝授予数据访问权限
            String data3 = "用户或授权服务器拒绝授予数据访问权限";
            Log.e(TAG, data3);

        } else {
            // The "0" default is used only in the log message.
            if (error_code == null) {
                error_code = "0";
            }
			Log.e(TAG, "error:" + error + ",errorCode:" + error_code);
        }

    }

    private void handleTweiboCallback(String data, WebView view) {

        // 只关注回调url中是否带有access_token
        if (data.indexOf("access_token=") != -1) {
            // Keeps the text from the token onward. For example, "cb#access_token=abc&openid=x"
            // becomes "access_token=abc&openid=x", which the OAuthV2Client parser then reads.
            String access_token_query = data.substring(data.indexOf("access_token="));

            TweiboOAuthV2 oauth = new TweiboOAuthV2();

            // 得到了access_token openid expirein name...
            if (OAuthV2Client.parseAccessTokenAndOpenId(access_token_query, oauth))
            {
				OauthService.getInstance().setTweiboAccessToken(getActivity(), oauth);

                // 获得过期时间
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                // new Date treats getExpiresIn as epoch milliseconds; the date is only logged. If
                // parsing fails, nothing happens and no result is set.
                String data2 = sdf.format(new Date(oauth.getExpiresIn()));
                Log.v(TAG, "过期时间:" + data2);
                oauthLoginSuccessed();
            }
        }
    }

    private void handleQzoneCallback(String data, WebView view) {

        // 只关注回调url中是否带有access_token
        if (data.indexOf("access_token=") != -1) {
            String access_token_query = data.substring(data.indexOf("access_token="));
            Log.v(TAG, "data: access_token received");

            QzoneAccessToken oauth = new QzoneAccessToken();

            // 得到了access_token openid expirein name...
            if (OAuthV2Client.parseQzoneAccessToken(access_token_query, oauth))
            {
				OauthService.getInstance().setQzoneAccessToken(getActivity(), oauth);

                oauthLoginSuccessed();
            }
        }
    }

    private void oauthLoginSuccessed() {
        // The result carries mComeFrom back so the caller knows which flow asked for login. The
        // getActivity calls need the fragment to still be attached.
        Intent i = new Intent();
		i.putExtra(EXTRA_OAUTHCOMEFROM, mComeFrom);
        getActivity().setResult(Activity.RESULT_OK, i);
        getActivity().finish();
    }

    private void setupWebView(WebView webView)
    {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WeiboWebViewClient(this));

        // The CookieSyncManager is created before CookieManager is used. Removing all cookies
        // means the login page opens without any earlier signed-in session.
        CookieSyncManager.createInstance(getActivity());
        CookieManager.getInstance().removeAllCookie();

        webView.loadUrl(mAuthorUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates with a null parent, so layout params on the XML root are not applied.
        View v = inflater.inflate(R.layout.fragment_oauth_webview, null);

        mWebView = (WebView) v.findViewById(R.id.oauthFragment_webView);

        setupWebView(mWebView);

        return v;
    }

    public void handleRedirectUrl(WebView view, String url)
    {
        // A platform not listed here is ignored, but the client has already used up its one-time
        // flag.
        switch(mCurrentPlatform)
        {
            case SINA:        // handle sina callback
                handleSinaCallback(url);
                break;
            case TWEIBO:
                handleTweiboCallback(url, view);
                break;
            case QZONE:
                handleQzoneCallback(url, view);
                break;
        }
    }

}
