/*
 * Pulls a media URL out of an API response. Gson binds the response as OMApiResponse and the
 * status must pass isAPISuccessed; the infoMapMsg entries are then searched for pname "url", and
 * the value found goes to onSuccess(String). Every failure, including a missing or empty URL, is
 * reported through onFailure.
 */
package com.melnolin.library.melnolin.io;

import android.text.TextUtils;

import com.melnolin.library.melnolin.io.model.OMApiMessage;
import com.melnolin.library.melnolin.io.model.OMApiResponse;
import com.melnolin.library.util.http.JsonHttpResponseHandler;

import java.util.Collection;

import org.json.JSONObject;

public class OnLineMediaUrlHandler extends JsonHttpResponseHandler {

    @Override
    public final void onSuccess(int statusCode, JSONObject jsonObject) {
        try {
            OMApiResponse apiResponse = GsonUtil.getInstance().getGson().fromJson(jsonObject.toString(), OMApiResponse.class);
            if (apiResponse.isAPISuccessed()) {
                
                String url = null;
                Collection<OMApiMessage> apiMessages = apiResponse.infoMapMsg;
                if (apiMessages != null && !apiMessages.isEmpty()) {
                    // The first entry named "url" wins, and any later ones are not read.
                    for (OMApiMessage apiMessage : apiMessages) {
                        if (apiMessage.pname.equals("url")) {
                            url = apiMessage.pvalue;
                            break;
                        }
                    }
                }
                
                // An entry whose pvalue is empty counts as no URL and takes the exception path.
                if (!TextUtils.isEmpty(url)) {
                    onSuccess(url);
                } else {
                    throw new RuntimeException("getOnlineMediaUrl error");
                }
            } else {
                throw new RuntimeException("API server response error");
            }
        } catch (Exception e) {
            onFailure(e, "OnLineMediaUrlHandler parseError");
        }
    }
}
