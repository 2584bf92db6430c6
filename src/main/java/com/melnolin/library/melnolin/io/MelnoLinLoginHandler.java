/*
 * Checks the retcode inside the ret object of a login response, then maps the data object to
 * MelnoLinUser. It stamps that user with the login platform set on this handler and passes it to
 * onSuccess(MelnoLinUser). Failures go to onFailure, which here only logs.
 */
package com.melnolin.library.melnolin.io;

import android.util.Log;

import com.melnolin.library.melnolin.io.model.MelnoLinUser;
import com.melnolin.library.util.http.JsonHttpResponseHandler;
import com.melnolin.library.weibo.sina.Weibo.OauthPlatform;

import org.json.JSONObject;

public class MelnoLinLoginHandler extends JsonHttpResponseHandler {

    private final static String TAG = MelnoLinLoginHandler.class.getSimpleName();

    /* check weibo login type */
    private OauthPlatform mCurrentLoginType = OauthPlatform.OMSUIC;

    public OauthPlatform getCurrentLoginType() {
        return mCurrentLoginType;
    }

    /**
     * Fired when current request fail
     *
     * @param error {@link java.lang.Throwable} instance descripting error
     */
    @Override
    public void onFailure(Throwable error, String content) {
        Log.e(TAG, "error:" + error.toString() + "content:" + content);
    }

    @Override
    public final void onSuccess(int statusCode, JSONObject jsonObject) {
        try {

            // A missing ret object makes optJSONObject return null; the resulting exception is
            // caught and sent to onFailure.
            String retCode = jsonObject.optJSONObject(MelnoLinApiMap.RET).optString(MelnoLinApiMap.RET_CODE);
            if (!retCode.equals(MelnoLinApiMap.API_SUCCESS)) {
                retCode = retCode == null ? "" : retCode;
                throw new RuntimeException("OauthLoginHandler Server error retcode : " + retCode);
            }

            //got retcode success
            MelnoLinUser data = GsonUtil.getInstance().getGson().fromJson(jsonObject.optJSONObject("data").toString(), MelnoLinUser.class);
            if (data == null) {
                throw new RuntimeException("MelnoLinUser data is null");
            }
            // setCurrentType must be called before the response arrives, or the user is stamped
            // with the default OMSUIC.
            data.mLoginType = mCurrentLoginType;
            // The code is the enum ordinal, so reordering OauthPlatform changes the stored codes.
            data.mLoginTypeCode = mCurrentLoginType.ordinal();

            //next step
            onSuccess(data);
        } catch (Exception e) {
            onFailure(e, "OauthLoginHandler parse error");
        }
    }

    public void onSuccess(MelnoLinUser data) {
        Log.v(TAG, data.toString());
    }

    /**
     * Sets the platform stamped on users parsed afterward.
     */
    public void setCurrentType(OauthPlatform type) {
        mCurrentLoginType = type;
    }


}
