/*
 * Checks the response envelope as OMApiResponse, then maps the array under key INFOALBUM to a list
 * of Album and passes it to onSuccess(ArrayList). A bad status, a missing key or a parse error is
 * sent to onFailure.
 */
package com.melnolin.library.melnolin.io;

import com.google.gson.reflect.TypeToken;
import com.melnolin.library.melnolin.io.model.Album;
import com.melnolin.library.melnolin.io.model.OMApiResponse;
import com.melnolin.library.util.http.JsonHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AlbumsHandler extends JsonHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, JSONObject jsonObject) {

        try {
            //check result success or not
            OMApiResponse info = GsonUtil.getInstance().getGson().fromJson(jsonObject.toString(), OMApiResponse.class);
            if (!info.isAPISuccessed()) {
                throw new RuntimeException("API server response error");
            }
            // The TypeToken keeps the generic element type that Gson needs to build Album objects
            // rather than maps.
            Type type = new TypeToken<List<Album>>() {
            }.getType();
            // getJSONArray throws when the key is missing or not an array, and the catch turns
            // that into onFailure.
            ArrayList<Album> albums = GsonUtil.getInstance().getGson().fromJson(
                    jsonObject.getJSONArray(MelnoLinApiMap.INFOALBUM).toString(), type);

            if (albums == null) {
                throw new RuntimeException("ArrayList<Album> data is null");
            }
            onSuccess(albums);
        } catch (Exception e) {
            onFailure(e, "AlbumsHandler parseJson error");
        }

    }

    public void onSuccess(ArrayList<Album> albums) {

    }
}
