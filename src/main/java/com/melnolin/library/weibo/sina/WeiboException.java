/*
 * Carries the reason a sign-in gave no token as its message; SsoListener passes that message on as
 * the "error" parameter.
 */
package com.melnolin.library.weibo.sina;

/**
 * A sign-in that ended without a usable token.
 */
public class WeiboException extends Exception {

    private static final long serialVersionUID = 1L;

    public WeiboException(String message) {
        super(message);
    }
}
