/*
 * Decodes the body text into a JSONObject on the callback thread and hands it to the overridable
 * onSuccess(JSONObject). Parse errors and errors thrown by that override both end in onFailure.
 */
package com.melnolin.library.util.http;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Parses the body of a 2xx response as a JSON object. A body that is no JSON object goes to
 * onFailure with the body as content.
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

    /**
     * Handlers that read the object throw on data they cannot use; onSuccess(int, JSONObject)
     * reports that through onFailure.
     */
    public void onSuccess(JSONObject response) throws IOException, JSONException {
    }

    public void onSuccess(int statusCode, JSONObject response) {
        try {
            onSuccess(response);
        } catch (Exception e) {
            // Content here is the object serialized again, not the body bytes as they arrived.
            onFailure(e, response.toString());
        }
    }

    @Override
    protected void handleSuccess(int statusCode, Header[] headers, byte[] body) {
        String content = bodyToString(body);
        JSONObject response;
        try {
            // A null body becomes "", which JSONObject rejects, so it reaches onFailure with null
            // content.
            response = new JSONObject(content == null ? "" : content.trim());
        } catch (JSONException e) {
            onFailure(e, content);
            return;
        }
        onSuccess(statusCode, response);
    }
}
