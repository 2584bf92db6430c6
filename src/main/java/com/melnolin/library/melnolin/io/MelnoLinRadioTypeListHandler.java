/*
 * Gson binds the whole "122" array of the response to RadioType[] and passes it to the typed
 * onSuccess hook; a null result throws instead, so the hook never receives null.
 */
package com.melnolin.library.melnolin.io;

import com.melnolin.library.melnolin.io.model.RadioType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MelnoLinRadioTypeListHandler extends MelnoLinApiResponseHandler {

    @Override
    public final void onSuccess(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = jsonObject.getJSONArray("122");
        RadioType[] radioTypes = GsonUtil.getInstance().getGson().fromJson(jsonArray.toString(), RadioType[].class);
        if (radioTypes == null) {
            throw new RuntimeException("MelnoLinRadioTypeListHandler RadioType[] data is null");
        }
        onSuccess(radioTypes);
    }
    
    public void onSuccess(RadioType[] radioTypes) {}
}
