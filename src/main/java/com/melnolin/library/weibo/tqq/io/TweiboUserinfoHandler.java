package com.melnolin.library.weibo.tqq.io;

import com.melnolin.library.melnolin.io.GsonUtil;
import com.melnolin.library.util.http.JsonHttpResponseHandler;
import com.melnolin.library.weibo.tqq.io.model.TweiboUserinfo;

import org.json.JSONObject;

public class TweiboUserinfoHandler extends JsonHttpResponseHandler {
	@Override
	public final void onSuccess(int statusCode, JSONObject response) {
		// optInt gives 0 when "ret" is absent, so a response without it is treated as success.
		int ret = response.optInt("ret");
		try {
			// Only ret 0 reaches onSuccess(TweiboUserinfo); any other value goes to onFailure.
			if (ret==0) {

                JSONObject data = response.getJSONObject("data");
                TweiboUserinfo o = GsonUtil.getInstance().getGson()
						.fromJson(data.toString(), TweiboUserinfo.class);

				if (o == null) {
					throw new RuntimeException("TweiboUserinfo data is null");
				}

				onSuccess(o);
			} else {
				throw new RuntimeException("TweiboUserinfo ret " + ret);
			}
		} catch (Exception e) {
			// Error answers, parse failures and the null check above all end here.
			onFailure(e, response.toString());
		}

	}

	/**
	 * Override to receive the parsed user info; called only when ret is 0 and parsing succeeded.
	 */
	public void onSuccess(TweiboUserinfo data) {

	}
}
