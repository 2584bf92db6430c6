/*
 * Binds the whole response to RankSongs, which carries its own API status. It passes the result to
 * the typed onSuccess hook only when isAPISuccessed and hasData both hold; otherwise, or on any
 * exception, onFailure is called.
 */
package com.melnolin.library.melnolin.io;

import com.google.gson.Gson;
import com.melnolin.library.melnolin.io.model.song.RankSongs;
import com.melnolin.library.util.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class RankSongsHandler extends JsonHttpResponseHandler {

    @Override
    public final void onSuccess(int statusCode, JSONObject jsonObject) {
        try {
            Gson gson = GsonUtil.getInstance().getGson();
            RankSongs rankSongs = gson.fromJson(jsonObject.toString(), RankSongs.class);
            // The null test comes first so that the status call is never made on a null object.
            if (rankSongs == null || !rankSongs.isAPISuccessed()) {
                throw new RuntimeException("RankSongsHandler api error null");
            }
            
            if (rankSongs.hasData()) {
                onSuccess(rankSongs);
            } else {
                throw new RuntimeException("RankSongs data is null");
            }
        } catch (Exception e) {
            onFailure(e, "RankSongsHandler parseJson error");
        }
    }
    
    public void onSuccess(RankSongs rankSongs) {}
}
