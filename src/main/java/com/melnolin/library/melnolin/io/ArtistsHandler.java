/*
 * Validates the response envelope as OMApiResponse, then maps the JSON array under key INFOARTIST
 * to a list of Artist and passes it to onSuccess(ArrayList). Any thrown exception, whether from
 * the status check, a missing key or parsing, ends in onFailure.
 */
package com.melnolin.library.melnolin.io;

import com.google.gson.reflect.TypeToken;
import com.melnolin.library.melnolin.io.model.Artist;
import com.melnolin.library.melnolin.io.model.OMApiResponse;
import com.melnolin.library.util.http.JsonHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ArtistsHandler extends JsonHttpResponseHandler {

    /**
     * Final, so subclasses cannot skip the status check; they override onSuccess(ArrayList)
     * instead.
     */
    @Override
    public final void onSuccess(int statusCode, JSONObject jsonObject) {

        try {
            // check server error status
            OMApiResponse info = GsonUtil.getInstance().getGson().fromJson(jsonObject.toString(), OMApiResponse.class);
            if (!info.isAPISuccessed()) {
                throw new RuntimeException("API server response error");
            }
            //got data
            Type type = new TypeToken<List<Artist>>() {}.getType();
            // The array is re-serialized to a string so Gson can map it with the TypeToken's
            // generic type.
            ArrayList<Artist> artists = GsonUtil.getInstance().getGson().fromJson(jsonObject.getJSONArray(MelnoLinApiMap.INFOARTIST).toString(), type);
            if (artists == null) {
                throw new RuntimeException("ArrayList<Artist> data is null");
            }
            onSuccess(artists);
        } catch (Exception e) {
            onFailure(e, "ArtistsHandler parseJson error");
        }
    }

    public void onSuccess(ArrayList<Artist> artists) {

    }

}
