/*
 * Adapts SsoHandler's four callbacks to a listener that wants the token itself and gets every
 * failure as parameters. Implementers supply onComplete(token), onError(parameters) and onCancel.
 * The defaults here route the rest.
 */
package com.melnolin.library.weibo.sina.sso;

import com.melnolin.library.utils.OauthService;
import com.melnolin.library.weibo.sina.SinaAccessToken;
import com.melnolin.library.weibo.sina.WeiboDialogError;
import com.melnolin.library.weibo.sina.WeiboException;
import com.melnolin.library.weibo.sina.WeiboParameters;

/**
 * A login listener that takes the token, and an error as parameters ("error"), directly. SsoHandler
 * reports through {@link WeiboSsoLoginListener}; these defaults hand its calls on.
 */
public interface SsoListener extends WeiboSsoLoginListener {

    void onComplete(SinaAccessToken token);

    void onError(WeiboParameters parameters);

    @Override
    default void onComplete() {
        // SsoHandler stores the token in OauthService just before calling onComplete(), so reading
        // it back here returns the token of this login.
        onComplete(OauthService.getInstance().getSinaAccessToken());
    }

    @Override
    default void onError(WeiboDialogError error) {
        // Dialog errors and token failures both arrive as an "error" parameter, so implementers
        // handle one shape; onCancel is not routed here.
        WeiboParameters parameters = new WeiboParameters();
        parameters.add("error", error.getMessage());
        onError(parameters);
    }

    @Override
    default void onWeiboException(WeiboException exception) {
        WeiboParameters parameters = new WeiboParameters();
        parameters.add("error", exception.getMessage());
        onError(parameters);
    }
}
