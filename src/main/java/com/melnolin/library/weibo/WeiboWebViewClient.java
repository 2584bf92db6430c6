/*
 * Watches navigation in the OAuth WebView on behalf of OauthFragment. sms: links go to the system
 * messaging app. The first page start whose URL begins with Weibo.redirecturl is passed to the
 * fragment's handleRedirectUrl, and every finished page makes the WebView visible. Reading and
 * incrementing the fragment's foundedRedirectUrlIndex sends later loads of the redirect URL
 * through the default path.
 */
package com.melnolin.library.weibo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnolin.library.weibo.sina.SslError;
import com.melnolin.library.weibo.sina.Weibo;

class WeiboWebViewClient extends WebViewClient {

    final OauthFragment oauthFragment;

    WeiboWebViewClient(OauthFragment oauthFragment) {
        this.oauthFragment = oauthFragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        Log.d(OauthFragment.TAG, "Redirect URL: " + url);

        /** 短信分享交给系统短信应用处理 */
        if (url.startsWith("sms:")) {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.putExtra("address", url.replace("sms:", "")); // 去掉"sms:"前缀
            sendIntent.setType("vnd.android-dir/mms-sms");
            this.oauthFragment.getActivity().startActivity(sendIntent);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d(OauthFragment.TAG, "onPageStarted URL: " + url);

        // 判断该页面是不是重定向回来的页面
        if (url.startsWith(Weibo.redirecturl) && this.oauthFragment.foundedRedirectUrlIndex == 0) {

            this.oauthFragment.foundedRedirectUrlIndex++;

            this.oauthFragment.handleRedirectUrl(view, url);

        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.d(OauthFragment.TAG, "onPageFinished URL: " + url);
        super.onPageFinished(view, url);
        // Makes the WebView visible after every finished page; the fragment never changes its
        // visibility.
        this.oauthFragment.mWebView.setVisibility(View.VISIBLE);
    }
}
