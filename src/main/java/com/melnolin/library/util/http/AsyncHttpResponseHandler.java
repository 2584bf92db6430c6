/*
 * Delivers the stages of one request to overridable callbacks on the thread chosen when the
 * handler was built. BaseAPIClient calls the package-private send methods from its worker thread.
 * Each one wraps its callback in a Runnable, and post either queues it on the captured looper or
 * runs it at once. One Handler queue runs its Runnables in the order they were posted, so start,
 * the single outcome and finish arrive in that order on either path. Subclasses override
 * handleSuccess to turn the raw body into their own onSuccess form.
 */
package com.melnolin.library.util.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

import java.io.UnsupportedEncodingException;

/**
 * Receives the outcome of a request sent by {@link BaseAPIClient}: onStart, then one onSuccess or
 * onFailure, then onFinish. They run on the thread that created the handler when it has a looper
 * (the main thread for the screens), else on the request thread.
 */
public class AsyncHttpResponseHandler {

    /**
     * Null when the constructing thread has no looper; post then runs every callback inline on the
     * caller's thread.
     */
    private final Handler mHandler;

    public AsyncHttpResponseHandler() {
        // The looper is captured now, so the handler must be built on the thread that should
        // receive the callbacks.
        Looper looper = Looper.myLooper();
        mHandler = looper == null ? null : new Handler(looper);
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSuccess(String content) {
    }

    /**
     * Gets the body of a 2xx response as text and passes it on to onSuccess(String).
     */
    public void onSuccess(int statusCode, String content) {
        onSuccess(content);
    }

    /**
     * @param error   the IOException of a request that got no answer, or of a status that is not 2xx
     * @param content the body of the error response, null when there was none
     */
    public void onFailure(Throwable error, String content) {
    }

    /**
     * Turns a 2xx response into this handler's onSuccess; the JSON and binary handlers parse the
     * body their own way.
     */
    protected void handleSuccess(int statusCode, Header[] headers, byte[] body) {
        // This runs inside the posted Runnable, so any decoding a subclass does here happens on
        // the callback thread.
        onSuccess(statusCode, bodyToString(body));
    }

    static String bodyToString(byte[] body) {
        // A missing body stays null; the platform charset is only a fallback in case UTF-8 is
        // refused.
        if (body == null) {
            return null;
        }
        try {
            return new String(body, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(body);
        }
    }

    final void sendStart() {
        post(new Runnable() {
            @Override
            public void run() {
                onStart();
            }
        });
    }

    final void sendSuccess(final int statusCode, final Header[] headers, final byte[] body) {
        post(new Runnable() {
            @Override
            public void run() {
                handleSuccess(statusCode, headers, body);
            }
        });
    }

    final void sendFailure(final Throwable error, final String content) {
        post(new Runnable() {
            @Override
            public void run() {
                onFailure(error, content);
            }
        });
    }

    final void sendFinish() {
        post(new Runnable() {
            @Override
            public void run() {
                onFinish();
            }
        });
    }

    private void post(Runnable r) {
        if (mHandler == null) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }
}
