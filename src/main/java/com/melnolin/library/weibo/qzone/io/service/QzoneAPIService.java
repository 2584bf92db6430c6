/*
 * Builds parameter maps for Qzone calls from a stored access token and passes them, with the
 * caller's async handler, to a QzoneApi client. One shared instance holds the token, so
 * setAccessToken must run before any request method, or the token lookup throws
 * NullPointerException. The open-id request needs only the token. The user-info and share requests
 * go through getCommonParams, which also reads the open id from that token.
 */
package com.melnolin.library.weibo.qzone.io.service;

import com.melnolin.library.util.http.AsyncHttpResponseHandler;
import com.melnolin.library.weibo.qzone.QzoneAccessToken;
import com.melnolin.library.weibo.qzone.io.QzoneUserinfoHandler;

import java.util.HashMap;

public class QzoneAPIService {

    private QzoneAccessToken mToken;

    private QzoneApi mQzoneApiClinet = new QzoneApiImpl();

    /**
     * Package-private, so code outside this package must use getInstance.
     */
    QzoneAPIService() {

    }

    /**
     * The holder defers creating the instance until getInstance first runs, and JVM class
     * initialisation creates it once.
     */
    private static class SingletonHolder {
        private static final QzoneAPIService INSTANCE = new QzoneAPIService();
    }

    public static QzoneAPIService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void getQzoneOpenId(AsyncHttpResponseHandler handler) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mToken.getToken());
        mQzoneApiClinet.getOpenId(params, handler);
    }

    public void setAccessToken(QzoneAccessToken token) {
        mToken = token;
    }

    public void getSimpleUserInfo(QzoneUserinfoHandler handler) {
        HashMap<String, String> clientParams = getCommonParams();
        mQzoneApiClinet.getSimpleUserInfo(clientParams, handler);
    }

    public HashMap<String, String> getCommonParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mToken.getToken());
        params.put("oauth_consumer_key", "YOUR_QZONE_APP_ID");
        params.put("openid", mToken.getOpenId());
        return params;
    }

    /**
     * Adds the five share fields on top of the common map; a null argument is stored as a null
     * value, which HashMap permits.
     */
    public void addShare(String title, String url, String comment, String summary, String images, AsyncHttpResponseHandler handler) {
        HashMap<String, String> clientParams = getCommonParams();
        clientParams.put("title", title);
        clientParams.put("url", url);
        clientParams.put("comment", comment);
        clientParams.put("summary", summary);
        clientParams.put("images", images);
        mQzoneApiClinet.addShare(clientParams, handler);
    }

}
