/*
 * Maps a whole JSON response onto ArtistSongs with the shared Gson and passes it to
 * onSuccess(ArtistSongs) only when it is non-null, reports API success and has data. Any
 * exception, including those from these checks, is routed to onFailure.
 */
package com.melnolin.library.melnolin.io;

import com.melnolin.library.melnolin.io.model.song.ArtistSongs;
import com.melnolin.library.util.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class ArtistSongsHandler extends JsonHttpResponseHandler {

    private static final String TAG = "ArtistSongsHandler";

    @Override
    public final void onSuccess(int statusCode, JSONObject response) {
        try {
            ArtistSongs data = GsonUtil.getInstance().getGson().fromJson(response.toString(), ArtistSongs.class);

            if (data == null || !data.isAPISuccessed()) {
                throw new RuntimeException("ArtistSongsHandler api error null");
            }

            if (!data.hasData()) {
                throw new RuntimeException("ArtistSongs data is null");
            }
            onSuccess(data);

        } catch (Exception e) {
            onFailure(e, "ArtistSongsHandler parseJson error");
        }
    }

    /**
     * Empty hook; subclasses override it to receive the checked result.
     */
    public void onSuccess(ArtistSongs artistSongs) {

    }

}
