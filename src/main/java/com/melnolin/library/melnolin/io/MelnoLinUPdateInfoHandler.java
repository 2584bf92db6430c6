package com.melnolin.library.melnolin.io;

import com.melnolin.library.melnolin.io.model.OMApiMessage;
import com.melnolin.library.melnolin.io.model.MelnoLinUPdateInfo;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flattens the "190" name/value messages into one map keyed by pname, then builds MelnoLinUPdateInfo
 * from that map.
 */
public class MelnoLinUPdateInfoHandler extends MelnoLinApiResponseHandler {

    private static final String TAG = "MelnoLinUPdateInfoHandler";

    @Override
    public final void onSuccess(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = jsonObject.getJSONArray("190");
        OMApiMessage[] omApiMessages = GsonUtil.getInstance().getGson().fromJson(jsonArray.toString(), OMApiMessage[].class);

        // When pname repeats, the later message overwrites the earlier value.
        TreeMap<String, String> infoMap = new TreeMap<String, String>();
        for (OMApiMessage message : omApiMessages) {
            infoMap.put(message.pname, message.pvalue);
        }
        
        // The map is passed through a string so that each pname lines up with a field of
        // MelnoLinUPdateInfo.
        String infoMapStr = GsonUtil.getInstance().getGson().toJson(infoMap);
        MelnoLinUPdateInfo updateInfo = GsonUtil.getInstance().getGson().fromJson(infoMapStr, MelnoLinUPdateInfo.class);
        if (updateInfo == null) {
            throw new RuntimeException("MelnoLinUPdateInfo data is null");
        }
        onSuccess(updateInfo);
    }
    
    public void onSuccess(MelnoLinUPdateInfo updateInfo) {}
}
