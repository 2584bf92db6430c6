/*
 * Passes the unparsed body of a successful answer on, together with its verify id header found by
 * a case-insensitive name match.
 */
package com.melnolin.library.util.http;

import org.apache.http.Header;

/**
 * Hands the raw body of a 2xx response on, with the response header {@link #VERIFY_ID_HEADER}
 * that names the verify image (null when the response has none).
 */
public class BinaryHttpResponseHandler extends AsyncHttpResponseHandler {

    /** The header whose value is the token sent back with the typed verify code. */
    public static final String VERIFY_ID_HEADER = "VerifyId";

    public void onSuccess(byte[] binaryData, Header header) {
    }

    @Override
    protected void handleSuccess(int statusCode, Header[] headers, byte[] body) {
        Header verifyId = null;
        // The first header whose name matches wins; the match ignores case, so "verifyid" is found
        // too.
        for (Header header : headers) {
            if (VERIFY_ID_HEADER.equalsIgnoreCase(header.getName())) {
                verifyId = header;
                break;
            }
        }
        onSuccess(body, verifyId);
    }
}
