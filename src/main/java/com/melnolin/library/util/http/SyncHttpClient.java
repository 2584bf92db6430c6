/*
 * Performs one blocking HttpURLConnection request per call of execute and returns its status,
 * headers and body in a Response. BaseAPIClient runs execute on worker threads, and the instance
 * method get wraps it for callers that want text directly. Params become a query string for GET
 * and a UTF-8 form body for POST. Once opened, the connection is disconnected in a finally block,
 * and the body is read fully into memory before execute returns. Subclasses decide through
 * onRequestFailed what get returns on failure.
 */
package com.melnolin.library.util.http;

import com.melnolin.framework.net.UrlRedirector;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends a request on the calling thread and returns the body as text. A request that fails (no
 * answer, or a status that is not 2xx) returns what onRequestFailed returns.
 */
public abstract class SyncHttpClient {

    /**
     * Twenty seconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 20 * 1000;

    public String get(String url) {
        try {
            Response response = execute("GET", url, null, null);
            String content = AsyncHttpResponseHandler.bodyToString(response.body);
            if (!response.isSuccessful()) {
                // A non-2xx answer is passed on with its decoded body, so the subclass can inspect
                // the error text.
                return onRequestFailed(new IOException("HTTP " + response.statusCode + " " + url), content);
            }
            return content;
        } catch (IOException e) {
            return onRequestFailed(e, null);
        }
    }

    public abstract String onRequestFailed(Throwable error, String content);

    /** Status, headers and body of one answered request. */
    static class Response {
        int statusCode;
        Header[] headers;
        byte[] body;

        boolean isSuccessful() {
            return statusCode >= 200 && statusCode < 300;
        }
    }

    /**
     * GET puts the params in the query string, POST sends them as a form. Params and header values
     * may be null.
     */
    static Response execute(String method, String url, Map<String, String> headers,
            Map<String, String> params) throws IOException {
        String query = encodeParams(params);
        boolean post = "POST".equals(method);
        // GET appends the query, joining with & when the url already has a ?: "a?x=1" with y=2
        // becomes "a?x=1&y=2".
        if (!post && query.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        // The url goes through UrlRedirector.redirect before the connection is opened.
        HttpURLConnection conn = (HttpURLConnection) new URL(UrlRedirector.redirect(url)).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Headers with null values are skipped rather than sent empty.
                    if (header.getValue() != null) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (post) {
                byte[] form = query.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Declaring the exact length up front lets the body stream out without the
                // connection buffering it.
                conn.setFixedLengthStreamingMode(form.length);
                OutputStream out = conn.getOutputStream();
                out.write(form);
                out.close();
            }
            Response response = new Response();
            response.statusCode = conn.getResponseCode();
            List<Header> headerList = new ArrayList<Header>();
            for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                // the status line comes under the null key
                if (field.getKey() != null) {
                    for (String value : field.getValue()) {
                        headerList.add(new BasicHeader(field.getKey(), value));
                    }
                }
            }
            response.headers = headerList.toArray(new Header[headerList.size()]);
            // For statuses of 400 and above getInputStream throws, so the body is read from the
            // error stream, which can be null.
            InputStream in = response.statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            response.body = in == null ? null : readAll(in);
            return response;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Joins URL-encoded key=value pairs with &. A null value leaves "key=" with nothing after it,
     * and the order follows the map's iteration order.
     */
    private static String encodeParams(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
                if (param.getValue() != null) {
                    sb.append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Copies the stream in 4 KB chunks until read returns -1, and closes the stream even when a
     * read fails.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
