/*
 * Reads a radio list. Gson binds the response as OMApiResponse, and once isAPISuccessed passes,
 * the "107" array is bound to Radio[] and handed to the typed onSuccess hook. A failed check, a
 * missing "107" key or a null binding all end in onFailure.
 */
package com.melnolin.library.melnolin.io;

import com.melnolin.library.melnolin.io.model.OMApiResponse;
import com.melnolin.library.melnolin.io.model.Radio;
import com.melnolin.library.util.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class RadioListHandler extends JsonHttpResponseHandler {

    @Override
    public final void onSuccess(int statusCode, JSONObject jsonObject) {
        try {
            OMApiResponse apiResponse = GsonUtil.getInstance().getGson().fromJson(jsonObject.toString(), OMApiResponse.class);
            if (apiResponse.isAPISuccessed()) {
                Radio[] radioArray = GsonUtil.getInstance().getGson().fromJson(jsonObject.getJSONArray("107").toString(), Radio[].class);
                if (radioArray == null) {
                    throw new RuntimeException("Radio[] data is null");
                }
                onSuccess(radioArray);
            } else {
                throw new RuntimeException("RadioListHandler api server error");
            }
        } catch (Exception e) {
            onFailure(e, "RadioListHandler parse error");
        }
    }

    /**
     * Empty by default; subclasses override it, and any exception it throws is caught above and
     * reported through onFailure.
     */
    public void onSuccess(Radio[] radioArray){}
}
