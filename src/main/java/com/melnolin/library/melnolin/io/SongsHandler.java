/*
 * Reads a song list. The OMApiResponse envelope must pass isAPISuccessed, and then the "101" array
 * is bound to Song[] and passed to the typed onSuccess hook. A failed check, a missing key, a null
 * binding or an exception from the hook all end in onFailure.
 */
package com.melnolin.library.melnolin.io;

import com.melnolin.library.melnolin.io.model.OMApiResponse;
import com.melnolin.library.melnolin.io.model.song.Song;
import com.melnolin.library.util.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class SongsHandler extends JsonHttpResponseHandler {

    @Override
    public final void onSuccess(int statusCode, JSONObject jsonObject) {
        try {
            OMApiResponse apiResponse = GsonUtil.getInstance().getGson().fromJson(jsonObject.toString(), OMApiResponse.class);
            if (apiResponse.isAPISuccessed()) {
                Song[] songs = GsonUtil.getInstance().getGson().fromJson(jsonObject.getJSONArray("101").toString(), Song[].class);
                if (songs == null) {
                    throw new RuntimeException("ArrayList<Song> data is null");
                }
                onSuccess(songs);
            } else {
                throw new RuntimeException("API server reponse error");
            }
        } catch (Exception e) {
            onFailure(e, "RecommendSongsHandler parseJson error");
        }
    }

    /**
     * Empty by default; subclasses override it to receive the bound songs.
     */
    public void onSuccess(Song[] songs){}
}
