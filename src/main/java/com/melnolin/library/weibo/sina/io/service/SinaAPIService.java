/*
 * Singleton facade that builds request parameter maps for Weibo calls and forwards them to a
 * SinaApi implementation. It stores the access token from setOauth2AccessToken and adds it to
 * every map, so that setter must run before any request. The caller's handler is passed through
 * unchanged and receives the response.
 */
package com.melnolin.library.weibo.sina.io.service;

import com.melnolin.library.util.http.AsyncHttpResponseHandler;
import com.melnolin.library.utils.OauthService;
import com.melnolin.library.weibo.sina.SinaAccessToken;
import com.melnolin.library.weibo.sina.io.SinaUserinfoHandler;

import java.util.HashMap;

public class SinaAPIService {
	private SinaApi mSinaAPIClient;
    private String accessToken;
    private SinaAccessToken oAuth2accessToken;
	
	/**
	 * Holder class: INSTANCE is created on the first getInstance call, with the JVM's class
	 * initialisation guarding against races.
	 */
	private static class SingletonHolder{
		private static final SinaAPIService INSTANCE = new SinaAPIService();
	}
	
	public static SinaAPIService getInstance(){
		return SingletonHolder.INSTANCE;
	}
	
	SinaAPIService(){
		mSinaAPIClient = new SinaApiImpl();
	}
	
	/**
	 * A null token leaves accessToken at its previous value, which is still null if no token was
	 * ever set.
	 */
	public void setOauth2AccessToken(SinaAccessToken token) {
		oAuth2accessToken = token;
		if(oAuth2accessToken != null)
			accessToken = oAuth2accessToken.getToken();
    }
	
	/**
	 * Before any token is set, this stores a null value under access_token.
	 */
	private void putAccessToken(HashMap<String,String> params){
		params.put("access_token", accessToken);
	}
	
	public void getCurrentUserInfo(SinaUserinfoHandler handler){
		HashMap<String,String> params = new HashMap<String,String>();
		putAccessToken(params);
		// The uid comes from OauthService's token, not the one passed to setOauth2AccessToken. A
		// null uid is sent as an empty string.
		String uid = OauthService.getInstance().getSinaAccessToken().getUserId();
		if(uid == null)uid = "";
		params.put("uid", uid);
		mSinaAPIClient.getCurrentUserinfo(params, handler);
	}
	
	public void getFriendsTimeline(int count, int page, long since_id, boolean trim_user, AsyncHttpResponseHandler handler){
		HashMap<String,String> params = new HashMap<String,String>();
		putAccessToken(params);
		params.put("count", String.valueOf(count));
		params.put("page", String.valueOf(page));
		params.put("since_id", String.valueOf(since_id));
		// trim_user is sent only when true; false omits the key entirely.
		if(trim_user == true)
			params.put("trim_user","1");
		mSinaAPIClient.getFriendsTimeline(params, handler);
	}
	
	public void getFriendsTimeline(AsyncHttpResponseHandler handler){
		// Defaults: count 10, page 1, since_id 0, trim_user sent as "1".
		getFriendsTimeline(10,1,0,true,handler);
	}
	
	public void getPublicTimeLine(int count, AsyncHttpResponseHandler handler){
		HashMap<String,String> params = new HashMap<String,String>();
		putAccessToken(params);
		params.put("count", String.valueOf(count));
		mSinaAPIClient.getPublicTimeline(params,handler);
	}
	
	public void updateStatus(String content, AsyncHttpResponseHandler handler){
		HashMap<String,String> params = new HashMap<String,String>();
		putAccessToken(params);
		params.put("status", content);
		mSinaAPIClient.updateStatus(params, handler);
	}
	
	public void updateStatusWithUrlPic(String content, String pic, AsyncHttpResponseHandler handler){
		HashMap<String,String> params = new HashMap<String,String>();
		putAccessToken(params);
		params.put("status", content);
		params.put("url", pic);
		mSinaAPIClient.updateStatusWithImgUrl(params, handler);
	}
	
}
