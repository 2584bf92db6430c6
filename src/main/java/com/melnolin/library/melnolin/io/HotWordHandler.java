/*
 * Checks the response envelope as OMApiResponse, then maps the JSON array under key INFOHOT to a
 * HotWord array and passes it to onSuccess(HotWord[]). Any failure along the way goes to
 * onFailure.
 */
package com.melnolin.library.melnolin.io;

import com.melnolin.library.melnolin.io.model.HotWord;
import com.melnolin.library.melnolin.io.model.OMApiResponse;
import com.melnolin.library.util.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class HotWordHandler extends JsonHttpResponseHandler {

    @Override
    public final void onSuccess(int statusCode, JSONObject jsonObject) {
        try {
            //check result success or not
            OMApiResponse info = GsonUtil.getInstance().getGson().fromJson(jsonObject.toString(), OMApiResponse.class);
            if (!info.isAPISuccessed()) {
                throw new RuntimeException("API server response error");
            }
            // An array class carries its element type, so no TypeToken is needed here.
            HotWord[] words = GsonUtil.getInstance().getGson().fromJson(
                    jsonObject.getJSONArray(MelnoLinApiMap.INFOHOT).toString(), HotWord[].class);

            if (words == null) {
                throw new RuntimeException("HotWord[] data is null");
            }
            onSuccess(words);
        } catch (Exception e) {
            onFailure(e, "HotWordHandler parseJson error");
        }

    }

    /**
     * Empty hook for subclasses.
     */
    public void onSuccess(HotWord[] hotWords) {

    }

}
