/*
 * Maps each QzoneApi request to a Graph endpoint path through the inherited doGet and doPost
 * helpers, using GET for the open-id and user-info lookups and POST for sharing.
 */
package com.melnolin.library.weibo.qzone.io.service;

import com.melnolin.library.util.http.AsyncHttpResponseHandler;
import com.melnolin.library.util.http.BaseAPIClient;

import java.util.HashMap;

public class QzoneApiImpl extends BaseAPIClient implements QzoneApi {

    /**
     * Sets the inherited server address field before any request method can run.
     */
    public QzoneApiImpl() {
        API_SERVER_URL = "https://graph.qq.com";
    }

    @Override
    public void getOpenId(HashMap<String, String> params, AsyncHttpResponseHandler handler) {
        doGet("/oauth2.0/me", params, handler, true);
    }

    @Override
    public void getSimpleUserInfo(HashMap<String, String> params, AsyncHttpResponseHandler handler) {
        doGet("/user/get_simple_userinfo", params, handler);
    }

    @Override
    public void addShare(HashMap<String, String> params, AsyncHttpResponseHandler handler) {
        doPost("/share/add_share", params, handler, true);
    }
}
