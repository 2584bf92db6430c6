package com.melnolin.library.melnolin.io;

import com.melnolin.library.melnolin.io.model.OMApiResponse;
import com.melnolin.library.util.http.JsonHttpResponseHandler;

import org.json.JSONObject;

/*
melnolin json http response handler, using to check response json return retcode
*/
public class MelnoLinApiResponseHandler extends JsonHttpResponseHandler {

    private static final String TAG = "MelnoLinApiResponseHandler";

    /**
     * Final: the raw JSONObject goes to onSuccess(JSONObject) only when the status is successful.
     * A null parse result throws here and is reported as a failure.
     */
    @Override
    public final void onSuccess(int statusCode, JSONObject jsonObject) {
        try {
            //check result success or not
            OMApiResponse info = GsonUtil.getInstance().getGson().fromJson(jsonObject.toString(), OMApiResponse.class);
            if (!info.isAPISuccessed()) {
                throw new RuntimeException("MelnoLin Api Server error");
            }
            //next step
            onSuccess(jsonObject);
        } catch (Exception e) {
            onFailure(e, "MelnoLinApiResponseHandler ParseJson error");
        }
    }
}
