/*
 * Turns a JSON success response into a SinaUserInfo with the shared Gson instance and passes it to
 * onSuccess(SinaUserInfo). A thrown exception or a null result goes to onFailure instead, and the
 * other callbacks are empty hooks.
 */
package com.melnolin.library.weibo.sina.io;

import com.melnolin.library.melnolin.io.GsonUtil;
import com.melnolin.library.util.http.JsonHttpResponseHandler;
import com.melnolin.library.weibo.sina.io.model.SinaUserInfo;

import org.json.JSONObject;

public class SinaUserinfoHandler extends JsonHttpResponseHandler {

    public void onStart() {}
 
    public void onFinish() {}
 
    public void onFailure(Throwable error, String content) {}
    
	@Override
	public void onSuccess(int statusCode, JSONObject response) {
		try{
			SinaUserInfo sinauserinfo = GsonUtil.getInstance().getGson().fromJson(response.toString(), SinaUserInfo.class);
			if(sinauserinfo == null)
				throw new RuntimeException("SinaUserInfo data is null");
			onSuccess(sinauserinfo);
		}catch(Exception e){
			onFailure(e,"SinaUserinfoHandler parse error");
		}
	}


    public void onSuccess(SinaUserInfo response){}
}
