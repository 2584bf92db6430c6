/*
 * Reads the device id string under key INFOMAP and passes it to onSuccess(String), which by
 * default logs it. A missing or empty value goes to onFailure.
 */
package com.melnolin.library.melnolin.io;

import android.text.TextUtils;
import android.util.Log;

import com.melnolin.library.util.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class MelnoLinDeviceActivateHandler extends JsonHttpResponseHandler {

    @Override
    public final void onSuccess(int statusCode, JSONObject jsonObject) {
        try {

            // optString yields an empty string for a missing key, which the next check rejects.
            String did = jsonObject.optString(MelnoLinApiMap.INFOMAP);
            if (TextUtils.isEmpty(did)) {
                throw new RuntimeException("MelnoLin did dada is null");
            }
            //next step
            onSuccess(did);
        } catch (Exception e) {
            onFailure(e, "MelnoLinDeviceActivateHandler api server error");
        }
    }

    @Override
    public void onSuccess(String did) {
        Log.v("MelnoLinDeviceActivateHandler", "did:" + did);
    }
}
