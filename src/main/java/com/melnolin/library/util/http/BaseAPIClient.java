/*
 * Turns each call into a task on one shared cached thread pool. The task runs the request
 * synchronously through SyncHttpClient.execute and reports it to the handler as start, then
 * success or failure, then finish. The short doGet and doPost forms prefix API_SERVER_URL and send
 * no extra headers, while get and post take a whole url and never retry. A status outside 2xx
 * still counts as an answer, so it becomes a failure carrying the body text rather than a retry.
 */
package com.melnolin.library.util.http;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests on a background thread and reports them to an {@link AsyncHttpResponseHandler}.
 * Subclasses set API_SERVER_URL, the base of the paths given to doGet and doPost.
 */
public class BaseAPIClient {

    /**
     * Static, so every client shares it; idle threads are reused, and new ones are made when all
     * are busy.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    protected String API_SERVER_URL = "";

    protected void doGet(String path, HashMap<String, String> params, AsyncHttpResponseHandler handler) {
        doGet(path, params, handler, false);
    }

    /**
     * @param retry when true, a request that got no answer at all is sent once more before it
     *              counts as failed
     */
    protected void doGet(String path, HashMap<String, String> params, AsyncHttpResponseHandler handler,
            boolean retry) {
        // Plain concatenation: a base of "base/" and a path of "list" give "base/list".
        send("GET", API_SERVER_URL + path, null, params, handler, retry);
    }

    protected void doPost(String path, HashMap<String, String> params, AsyncHttpResponseHandler handler) {
        doPost(path, params, handler, false);
    }

    protected void doPost(String path, HashMap<String, String> params, AsyncHttpResponseHandler handler,
            boolean retry) {
        send("POST", API_SERVER_URL + path, null, params, handler, retry);
    }

    /** GET of a whole url; headers and params may be null. */
    protected void get(String url, HashMap<String, String> headers, HashMap<String, String> params,
            AsyncHttpResponseHandler handler) {
        send("GET", url, headers, params, handler, false);
    }

    /** POST of params as a form to a whole url; headers may be null. */
    protected void post(String url, HashMap<String, String> headers, HashMap<String, String> params,
            AsyncHttpResponseHandler handler) {
        send("POST", url, headers, params, handler, false);
    }

    private void send(final String method, final String url, final HashMap<String, String> headers,
            final HashMap<String, String> params, final AsyncHttpResponseHandler handler,
            final boolean retry) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                handler.sendStart();
                try {
                    SyncHttpClient.Response response;
                    try {
                        response = SyncHttpClient.execute(method, url, headers, params);
                    } catch (IOException e) {
                        // Only an IOException, meaning no answer, is retried; an IOException from
                        // the second attempt goes to the outer catch.
                        if (!retry) {
                            throw e;
                        }
                        response = SyncHttpClient.execute(method, url, headers, params);
                    }
                    if (response.isSuccessful()) {
                        handler.sendSuccess(response.statusCode, response.headers, response.body);
                    } else {
                        // A 404, for example, gives the message "HTTP 404 " followed by the url,
                        // with the error body passed as text.
                        handler.sendFailure(new IOException("HTTP " + response.statusCode + " " + url),
                                AsyncHttpResponseHandler.bodyToString(response.body));
                    }
                } catch (IOException e) {
                    // No response body exists here, so content is null.
                    handler.sendFailure(e, null);
                }
                handler.sendFinish();
            }
        });
    }
}
