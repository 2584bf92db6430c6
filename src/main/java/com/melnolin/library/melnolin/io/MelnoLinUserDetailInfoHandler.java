/*
 * Turns a user-detail response into MelnoLinUserDetailInfo. The envelope is first checked with
 * isAPISuccessed. The "message" array of pname/pvalue pairs is then folded into a map, written
 * back to JSON and bound by Gson, so that each pname lands on the field of the same name. The
 * typed hook runs only when that object's own statusCode is "0000".
 */
package com.melnolin.library.melnolin.io;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.melnolin.library.melnolin.io.model.OMApiMessage;
import com.melnolin.library.melnolin.io.model.OMApiResponse;
import com.melnolin.library.melnolin.io.model.MelnoLinUserDetailInfo;
import com.melnolin.library.util.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every exception raised in onSuccess, including one thrown by an override of
 * onSuccess(MelnoLinUserDetailInfo), is reported through onFailure with "parseError".
 */
public class MelnoLinUserDetailInfoHandler extends JsonHttpResponseHandler {

    @Override
    public final void onSuccess(int statusCode, JSONObject jsonObject) {
        try {
            OMApiResponse apiResponse = GsonUtil.getInstance().getGson().fromJson(jsonObject.toString(), OMApiResponse.class);
            if (apiResponse.isAPISuccessed()) {
                Gson gson = GsonUtil.getInstance().getGson();
                JSONArray jsonArray = jsonObject.getJSONArray("message");
                OMApiMessage[] apiMessages = gson.fromJson(jsonArray.toString(), OMApiMessage[].class);

                // An absent or empty message array skips this block, so neither the typed hook nor
                // onFailure is called.
                if (apiMessages != null && apiMessages.length > 0) {
                    HashMap<String, String> infoMap = new HashMap<String, String>();
                    // When a pname repeats, the later pvalue overwrites the earlier one: two
                    // entries named a, with values 1 then 2, keep 2.
                    for (OMApiMessage msg : apiMessages) {
                        infoMap.put(msg.pname, msg.pvalue);
                    }

                    // Gson matches map keys to fields by name during the round trip, and drops any
                    // pname that has no matching field.
                    String infoMapStr = gson.toJson(infoMap);
                    MelnoLinUserDetailInfo userDetailInfo = gson.fromJson(infoMapStr, MelnoLinUserDetailInfo.class);

                    // The payload's own statusCode must be exactly "0000". On failure the message
                    // ends with statusValue when it is non-empty, e.g. "MelnoLinDetailsUserInfo data
                    // is null :" plus that text.
                    if (userDetailInfo == null || !("0000".equals(userDetailInfo.statusCode))) {
                        throw new RuntimeException("MelnoLinDetailsUserInfo data is null :" + (userDetailInfo != null && !TextUtils.isEmpty(userDetailInfo.statusValue) ? userDetailInfo.statusValue : ""));
                    } else {
                        onSuccess(userDetailInfo);
                    }
                }
            } else {
                throw new RuntimeException("MelnoLin Api server error");
            }
        } catch (Exception e) {
            onFailure(e, "MelnoLinUserDetailInfoHandler parseError");
        }
    }
    
    public void onSuccess(MelnoLinUserDetailInfo userDetailInfo){}
}
