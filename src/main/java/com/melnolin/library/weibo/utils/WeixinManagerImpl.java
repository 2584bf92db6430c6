/*
 * Shares web pages and music to WeChat through one lazily created instance that holds an IWXAPI
 * client. initialWeixinApiClient must run first to create and register that client. The share
 * methods, openWxApp and destroyWeixinApiClient all use it, and after destroy it is null until
 * initialised again. Each public share method fixes the target and delegates to a private builder,
 * which wraps the content in a WXMediaMessage and sends a SendMessageToWX request.
 */
package com.melnolin.library.weibo.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

/**
 * 微信分享
 * 
 */
public class WeixinManagerImpl {
	private static final String TAG = "WeixinManagerImpl";

	public enum ShareType {
		// 分享给好友
		FRIEND,
		// 分享到朋友圈
		FRIENDS
	}

	private static WeixinManagerImpl singleton;

	/**
	 * Double-checked locking: the lock is taken only while singleton is still null, and the second
	 * check stops two threads from each creating an instance.
	 */
	public static WeixinManagerImpl getInstance() {
		if (singleton == null) {
			synchronized (WeixinManagerImpl.class) {
				if (singleton == null) {
					singleton = new WeixinManagerImpl();
				}
			}
		}
		return singleton;
	}

	private IWXAPI api;

	/**
	 * Makes a transaction ID by appending the current milliseconds to the type; for example
	 * "music" and 12345 give "music12345", and a null type yields just the number.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void shareMusic(String title, String description, Bitmap bmp,
			String musicDataUrl, String musicUrl, ShareType shareType) {
		WXMusicObject music = new WXMusicObject();
		music.musicDataUrl = musicDataUrl;
		music.musicUrl = musicUrl;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = music;
		msg.title = title;
		msg.description = description;

		// A thumbnail is attached only when the bitmap exists and has not been recycled; otherwise
		// the message is sent without thumbData.
		if (bmp != null && !bmp.isRecycled()) {
			msg.thumbData = Util.bmpToByteArray(bmp, true);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("music");
		req.message = msg;
		// FRIEND sends to a chat session; FRIENDS, the only other value, posts to the timeline.
		if (shareType == WeixinManagerImpl.ShareType.FRIEND){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		
		api.sendReq(req);
	}

	/**
	 * 分享url
	 * 
	 * @param title
	 * @param description
	 * @param thumb
	 * @param url
	 * @param shareType
	 */
	private void shareWebContent(String title, String description, Bitmap thumb,
			String url, ShareType shareType) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage();
		msg.title = title;
		msg.mediaObject = webpage;
		msg.description = description;

		if (thumb != null && !thumb.isRecycled()) {
			msg.thumbData = Util.bmpToByteArray(thumb, true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webPage");
		req.message = msg;
		if (shareType ==  WeixinManagerImpl.ShareType.FRIEND){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		api.sendReq(req);
	}

	public void destroyWeixinApiClient() {
		api.unregisterApp();
		// Cleared, so a new initialWeixinApiClient call is needed before further use.
		api = null;
	}

	public void initialWeixinApiClient(Activity activity,
			IWXAPIEventHandler handler) {
		api = WXAPIFactory.createWXAPI(activity, "YOUR_WEIXIN_APP_ID", false);
		api.registerApp("YOUR_WEIXIN_APP_ID");
		// Passes the intent that started the activity to the SDK, so handler receives any WeChat
		// callback that intent carries.
		api.handleIntent(activity.getIntent(), handler);
	}

	public void openWxApp() {
		api.openWXApp();
	}

	/**
	 * 分享歌曲给好友
	 * 
	 * @param title
	 * @param description
	 * @param bmp
	 * @param musicDataUrl
	 * @param musicUrl
	 */
	public void shareMusic2Friend(String title, String description, Bitmap bmp,
			String musicDataUrl, String musicUrl) {
		shareMusic(title, description, bmp, musicDataUrl, musicUrl, ShareType.FRIEND);
	}

	public void shareMusic2Friends(String title, String description,
			Bitmap bmp, String musicDataUrl, String musicUrl) {
		shareMusic(title, description, bmp, musicDataUrl, musicUrl, ShareType.FRIENDS);
	}

	/**
	 * 分享url到微信
	 * 
	 * @param title
	 * @param description
	 * @param thumb
	 * @param webpageUrl
	 */
	public void shareWeb2Friend(String title, String description, Bitmap thumb,
			String webpageUrl) {
		shareWebContent(title, description, thumb, webpageUrl, ShareType.FRIEND);
	}

	public void shareWeb2Friends(String title, String description,
			Bitmap thumb, String webpageUrl) {

		shareWebContent(title, description, thumb, webpageUrl, ShareType.FRIENDS);
	}
}
