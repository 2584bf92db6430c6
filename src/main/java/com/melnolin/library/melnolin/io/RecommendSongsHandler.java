/*
 * Binds the full response to RecommendSongs, which exposes its own status. It hands the result to
 * the typed onSuccess hook when isAPISuccessed and hasData both hold; any other outcome, including
 * an exception from the hook, goes to onFailure.
 */
package com.melnolin.library.melnolin.io;

import com.melnolin.library.melnolin.io.model.song.RecommendSongs;
import com.melnolin.library.util.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class RecommendSongsHandler extends JsonHttpResponseHandler {

    @Override
    public final void onSuccess(int statusCode, JSONObject jsonObject) {
        try {
            RecommendSongs recommendSongs = GsonUtil.getInstance().getGson().fromJson(jsonObject.toString(), RecommendSongs.class);
            if (recommendSongs == null || !recommendSongs.isAPISuccessed()) {
                throw new RuntimeException("RecommendSongs API response Error");
            }
            
            // A successful status with no data is still treated as a failure.
            if (recommendSongs.hasData()) {
                onSuccess(recommendSongs);
            } else {
                throw new RuntimeException("RecommendSongs data is null");
            }
        } catch (Exception e) {
            onFailure(e, "RecommendSongsHandler parseJson error");
        }
    }
    
    public void onSuccess(RecommendSongs recommendSongs) {}
}
