/*
 * Maps a whole JSON response onto Albumsongs with the shared Gson. It requires a successful API
 * status and present data, then hands the object to onSuccess(Albumsongs); a parse error or a
 * failed check goes to onFailure instead.
 */
package com.melnolin.library.melnolin.io;

import com.melnolin.library.melnolin.io.model.song.Albumsongs;
import com.melnolin.library.util.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class AlbumSongsHandler extends JsonHttpResponseHandler {

    @Override
    public final void onSuccess(int statusCode, JSONObject response) {
        try {
            Albumsongs data = GsonUtil.getInstance().getGson().fromJson(response.toString(), Albumsongs.class);
            if (data == null || !data.isAPISuccessed()) {
                throw new RuntimeException("Albumsongs API response Error");
            }

            if (!data.hasData()) {
                throw new RuntimeException("Albumsongs data is null");
            }

            onSuccess(data);
        } catch (Exception e) {
            onFailure(e, "AlbumSongsHandler parseJson error");
        }
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void onSuccess(Albumsongs albumsongs) {

    }

}
