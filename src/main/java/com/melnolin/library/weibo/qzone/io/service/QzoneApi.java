/*
 * Declares three Qzone requests; each takes a prepared parameter map and reports its outcome
 * through the given handler instead of returning a value.
 */
package com.melnolin.library.weibo.qzone.io.service;

import com.melnolin.library.util.http.AsyncHttpResponseHandler;

import java.util.HashMap;

public interface QzoneApi {

    public void getOpenId(HashMap<String, String> params, AsyncHttpResponseHandler handler);

    public void getSimpleUserInfo(HashMap<String, String> params, AsyncHttpResponseHandler asyncHttpResponseHandler);

    public void addShare(HashMap<String, String> params, AsyncHttpResponseHandler handler);

}
