/*
 * Collects request or answer values in insertion order and serialises them as a URL query. Callers
 * add pairs, then call encodeUrl once all are in, because the string is built from the map's
 * current content.
 */
package com.melnolin.library.weibo.sina;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values of a weibo request or answer, kept in the order they were added.
 */
public class WeiboParameters {

    /**
     * A LinkedHashMap, so encodeUrl writes the pairs in the order they were first added.
     */
    private final LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

    /** A key added again keeps its place and takes the new value. */
    public void add(String key, String value) {
        mParams.put(key, value);
    }

    public String getString(String key) {
        return mParams.get(key);
    }

    /**
     * key=value pairs joined by "&", both sides URL-encoded as UTF-8; a null value is sent empty.
     */
    public String encodeUrl() {
        StringBuilder sb = new StringBuilder();
        try {
            // Example: add("a b", "x&y") then add("n", null) gives "a+b=x%26y&n=", since
            // URLEncoder turns a space into "+" and "&" into "%26".
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
                if (param.getValue() != null) {
                    sb.append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this wrap only satisfies the checked
            // exception.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
