/*
 * Holds the current access token for each of three platforms in one process-wide instance. Every
 * set or clear updates the in-memory field, persists or wipes it through the matching keeper, and
 * pushes the same value into that platform's API service singleton. That keeps the three copies in
 * step. initialOauthInfo loads all three at startup.
 */
package com.melnolin.library.utils;

import android.content.Context;

import com.melnolin.library.weibo.qzone.QzoneAccessToken;
import com.melnolin.library.weibo.qzone.io.service.QzoneAPIService;
import com.melnolin.library.weibo.sina.SinaAccessToken;
import com.melnolin.library.weibo.sina.io.service.SinaAPIService;
import com.melnolin.library.weibo.tqq.TweiboOAuthV2;
import com.melnolin.library.weibo.tqq.service.TweiboAPIService;
import com.melnolin.library.weibo.utils.QzoneAccessTokenKeeper;
import com.melnolin.library.weibo.utils.SinaAccessTokenKeeper;
import com.melnolin.library.weibo.utils.TweiboAccessTokenKeeper;

/**
 * OauthService
 * 保存获得的OAuthtoken
 */
public class OauthService {
	/**
	 * Null means not logged in to that platform; the isXxxLogined checks rely on this.
	 */
	private SinaAccessToken sinaAccessToken;
	private TweiboOAuthV2 tweiboAccessToken;
	private QzoneAccessToken qzoneAccessToken;

	/**
	 * Package-private so other code uses getInstance rather than building a second instance.
	 */
	OauthService() {
	}

	public static OauthService getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Pushes null to the API service so later calls there no longer carry the old token.
	 */
	public void clearQzoneAccessToken(Context context) {
		qzoneAccessToken = null;
		QzoneAccessTokenKeeper.clear(context);
		QzoneAPIService.getInstance().setAccessToken(qzoneAccessToken);
	}

	public void clearSinaAccessToken(Context context) {
		sinaAccessToken = null;
		SinaAccessTokenKeeper.clear(context);
		SinaAPIService.getInstance().setOauth2AccessToken(this.sinaAccessToken);
	}

	public void clearTweiboAccessToken(Context context) {
		tweiboAccessToken = null;
		TweiboAccessTokenKeeper.clear(context);
		TweiboAPIService.getInstance().setAccessToken(tweiboAccessToken);
	}

	public QzoneAccessToken getQzoneAccessToken() {
		return qzoneAccessToken;
	}

	public SinaAccessToken getSinaAccessToken() {
		return sinaAccessToken;
	}

	public TweiboOAuthV2 getTweiboAccessToken() {
		return tweiboAccessToken;
	}

	/**
	 * Call once with a Context before relying on the getters or login checks, otherwise all three
	 * tokens stay null.
	 */
	public void initialOauthInfo(Context context) {
		sinaAccessToken = SinaAccessTokenKeeper.readAccessToken(context);
		SinaAPIService.getInstance().setOauth2AccessToken(this.sinaAccessToken);

		tweiboAccessToken = TweiboAccessTokenKeeper.readAccessToken(context);
		TweiboAPIService.getInstance().setAccessToken(tweiboAccessToken);

		qzoneAccessToken = QzoneAccessTokenKeeper.readAccessToken(context);
		QzoneAPIService.getInstance().setAccessToken(qzoneAccessToken);
	}

	public boolean isQzoneLogined() {
		return qzoneAccessToken != null;
	}

	public boolean isSinaLogined() {
		return sinaAccessToken != null;
	}

	public boolean isTweiboLogined() {
		return tweiboAccessToken != null;
	}

	/**
	 * Requires a Qzone token to be set already, since it is updated in place; the updated token is
	 * then saved again and re-sent to the service.
	 */
	public void setOpenId(Context context, String openId) {
		// 当从腾讯服务器保存下载好token和openId后再使用此次的token
		qzoneAccessToken.setOpenId(openId);
		QzoneAccessTokenKeeper.keepAccessToken(context, qzoneAccessToken);
		QzoneAPIService.getInstance().setAccessToken(qzoneAccessToken);
	}

	/**
	 * Stores the token in memory, then saves it through the keeper, then hands it to the API
	 * service.
	 */
	public void setQzoneAccessToken(Context context,
			QzoneAccessToken qzoneAccessToken) {
		this.qzoneAccessToken = qzoneAccessToken;
		QzoneAccessTokenKeeper.keepAccessToken(context, qzoneAccessToken);
		QzoneAPIService.getInstance().setAccessToken(qzoneAccessToken);
	}

	public void setSinaAccessToken(Context context,
			SinaAccessToken sinaAccessToken) {
		this.sinaAccessToken = sinaAccessToken;
		SinaAccessTokenKeeper.keepAccessToken(context, sinaAccessToken);
		SinaAPIService.getInstance().setOauth2AccessToken(this.sinaAccessToken);
	}

	public void setTweiboAccessToken(Context context,
			TweiboOAuthV2 tweiboAccessToken) {
		this.tweiboAccessToken = tweiboAccessToken;
		TweiboAccessTokenKeeper.keepAccessToken(context, tweiboAccessToken);
		TweiboAPIService.getInstance().setAccessToken(this.tweiboAccessToken);
	}

	/**
	 * Holder class: the JVM creates INSTANCE lazily and thread-safely on the first getInstance
	 * call.
	 */
	private static class SingletonHolder {
		static final OauthService INSTANCE = new OauthService();
	}

}
