/*
 * authorizeCallBack calls exactly one of these methods for each answer it handles. onError carries
 * the client's error text, and onWeiboException reports a token that was not valid.
 */
package com.melnolin.library.weibo.sina.sso;

import com.melnolin.library.weibo.sina.WeiboDialogError;
import com.melnolin.library.weibo.sina.WeiboException;

/**
 * Hears how a Sina login through {@link SsoHandler} ended. On onComplete the token is already in
 * OauthService.
 */
public interface WeiboSsoLoginListener {

    void onComplete();

    void onCancel();

    void onError(WeiboDialogError error);

    void onWeiboException(WeiboException exception);
}
