/*
 * Turns a lyric response into one MelnoLinLrcData: Gson binds the first element of the "111"
 * array, its lrcContent is parsed into a Lyric, and the result goes to the typed onSuccess hook
 * that subclasses override.
 */
package com.melnolin.library.melnolin.io;

import com.melnolin.library.lrc.LrcParserFactory;
import com.melnolin.library.lrc.Lyric;
import com.melnolin.library.melnolin.io.model.MelnoLinLrcData;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the first element of the "111" array to MelnoLinLrcData, attaches the parsed lyric when
 * parsing succeeds, and hands it to onSuccess(MelnoLinLrcData).
 */
public class MelnoLinLrcHandler extends MelnoLinApiResponseHandler {

    @Override
    public final void onSuccess(JSONObject jsonObject) throws IOException, JSONException {
        // A missing "111" key, or an empty array at get(0), throws JSONException out of this
        // method and the typed hook is not reached.
        JSONArray jsonArray = jsonObject.getJSONArray("111");
        MelnoLinLrcData lrcData = GsonUtil.getInstance().getGson().fromJson(jsonArray.get(0).toString(), MelnoLinLrcData.class);

        if (lrcData == null || lrcData.isLrcEmpty()) {
            throw new RuntimeException("MelnoLinLrcHandler lrcData is null");
        } else {
            String lrcString = lrcData.lrcContent;
            Lyric parsedLyric = LrcParserFactory.create(lrcString);
            // A null parse leaves mParsedLyric as it was, so the hook still runs with the raw
            // lyric text.
            if (parsedLyric != null) {
                lrcData.mParsedLyric = parsedLyric;
            }
            onSuccess(lrcData);
        }

    }

    public void onSuccess(MelnoLinLrcData lrc) {}
}
