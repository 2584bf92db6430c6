/*
 * Carries the platform's error text as its message; it extends Throwable but not Exception, so a
 * catch (Exception) block does not catch it.
 */
package com.melnolin.library.weibo.sina;

/**
 * A sign-in that the platform answered with an error.
 */
public class WeiboDialogError extends Throwable {

    private static final long serialVersionUID = 1L;

    public WeiboDialogError(String message) {
        super(message);
    }
}
