/*
 * Checks the response envelope as OMApiResponse, then maps the JSON array stored under key
 * INFOGEDAN to a list of CusAlbum and passes it to onSuccess(ArrayList). A failed status, a
 * missing or non-array key and parse errors all reach onFailure.
 */
package com.melnolin.library.melnolin.io;

import com.google.gson.reflect.TypeToken;
import com.melnolin.library.melnolin.io.model.CusAlbum;
import com.melnolin.library.melnolin.io.model.OMApiResponse;
import com.melnolin.library.util.http.JsonHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CusAlbumsHandler extends JsonHttpResponseHandler {

    private static final String TAG = "CUsAlbumsHandler";

    /**
     * Final, so the status check always runs before the subclass hook.
     */
    @Override
    public final void onSuccess(int statusCode, JSONObject jsonObject) {

        try {
            //check result success or not
            OMApiResponse info = GsonUtil.getInstance().getGson().fromJson(jsonObject.toString(), OMApiResponse.class);
            if (!info.isAPISuccessed()) {
                throw new RuntimeException("API server response error");
            }
            Type type = new TypeToken<List<CusAlbum>>() {
            }.getType();
            // The TypeToken supplies the CusAlbum element type that Gson would otherwise lose to
            // erasure.
            ArrayList<CusAlbum> cusAlbums = GsonUtil.getInstance().getGson().fromJson(
                    jsonObject.getJSONArray(MelnoLinApiMap.INFOGEDAN).toString(), type);

            if (cusAlbums == null) {
                throw new RuntimeException("CusAlbum data is null");
            }
            onSuccess(cusAlbums);
        } catch (Exception e) {
            onFailure(e, "CusAlbumHandler parseJson error");
        }

    }

    public void onSuccess(ArrayList<CusAlbum> cusAlbums) {

    }

}
