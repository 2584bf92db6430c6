/*
 * Turns a JSON success response into a SinaStatus using the shared Gson instance, then passes it
 * to the overridable onSuccess(SinaStatus). If parsing throws or yields null, the error goes to
 * onFailure with a fixed message instead. onStart, onFinish and onFailure are empty hooks for
 * subclasses.
 */
package com.melnolin.library.weibo.sina.io;

import com.melnolin.library.melnolin.io.GsonUtil;
import com.melnolin.library.util.http.JsonHttpResponseHandler;
import com.melnolin.library.weibo.sina.io.model.SinaStatus;

import org.json.JSONObject;

public class SinaUpdateStatusHandler extends JsonHttpResponseHandler {

	public void onStart() {}

    public void onFinish() {}

    public void onFailure(Throwable error, String content) {}
    
	@Override
	public final void onSuccess(int statusCode, JSONObject response) {
		try{
			SinaStatus sinastatus = GsonUtil.getInstance().getGson().fromJson(response.toString(), SinaStatus.class);

			if(sinastatus == null)
				throw new RuntimeException("SinaStatus data is null");
			onSuccess(sinastatus);
		}catch(Exception e){
			onFailure(e, "SinaUpdateStatusHandler onSuccess parseJson error");
		}
		
	}

	public void onSuccess(SinaStatus sinastatus){}
}
