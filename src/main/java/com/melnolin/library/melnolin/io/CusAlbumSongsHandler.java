/*
 * Maps a whole JSON response onto CusAlbumSongs with the shared Gson. It calls
 * onSuccess(CusAlbumSongs) only after the object is non-null, reports API success and has data;
 * failed checks and parse errors go to onFailure.
 */
package com.melnolin.library.melnolin.io;

import com.melnolin.library.melnolin.io.model.song.CusAlbumSongs;
import com.melnolin.library.util.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class CusAlbumSongsHandler extends JsonHttpResponseHandler {

    @Override
    public final void onSuccess(int statusCode, JSONObject response) {
        try {
            CusAlbumSongs data = GsonUtil.getInstance().getGson().fromJson(response.toString(), CusAlbumSongs.class);
            if (data == null || !data.isAPISuccessed()) {
                throw new RuntimeException("CusAlbumSongsHandler api error null");
            }

            if (!data.hasData()) {
                throw new RuntimeException("CusAlbumSongs data is null");
            }

            onSuccess(data);
        } catch (Exception e) {
            onFailure(e, "CusAlbumSongsHandler parseJson error");
        }
    }

    /**
     * Empty hook for subclasses to receive the checked result.
     */
    public void onSuccess(CusAlbumSongs cusAlbumSongs) {
    }

}
