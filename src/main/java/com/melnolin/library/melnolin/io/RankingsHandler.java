/*
 * Reads the ranking list. Once isAPISuccessed passes on the OMApiResponse envelope, the "106"
 * array is bound to a list of Ranking and handed to the typed onSuccess hook; each failure goes to
 * onFailure.
 */
package com.melnolin.library.melnolin.io;

import com.google.gson.reflect.TypeToken;
import com.melnolin.library.melnolin.io.model.OMApiResponse;
import com.melnolin.library.melnolin.io.model.Ranking;
import com.melnolin.library.util.http.JsonHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RankingsHandler extends JsonHttpResponseHandler {

    @Override
    public final void onSuccess(int statusCode, JSONObject jsonObject) {
        try {
            OMApiResponse apiResponse = GsonUtil.getInstance().getGson().fromJson(jsonObject.toString(), OMApiResponse.class);
            if (apiResponse.isAPISuccessed()) {
               // The TypeToken keeps the element type that erasure would drop, so Gson builds
               // Ranking objects and not generic maps.
               Type listType = new TypeToken<List<Ranking>>(){}.getType();
               // Gson fills a List target with an ArrayList by default, and the cast relies on
               // that.
               ArrayList<Ranking> rankings = (ArrayList<Ranking>) GsonUtil.getInstance().getGson().fromJson(jsonObject.getJSONArray("106").toString(), 
                                    listType);
                if (rankings == null) {
                    throw new RuntimeException("ArrayList<Ranking> data is null");
                }
                onSuccess(rankings);
            } else {
                throw new RuntimeException("API server response error");
            }
        } catch (Exception e) {
            onFailure(e, "RankingsHandler parseJson error");
        }
    }

    public void onSuccess(ArrayList<Ranking> rankings) {}
}
