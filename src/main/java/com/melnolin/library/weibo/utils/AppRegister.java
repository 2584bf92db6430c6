/*
 * A broadcast receiver that, for any broadcast it receives, creates a WeChat API object and
 * registers the app ID with WeChat.
 */
package com.melnolin.library.weibo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 将应用的appId注册到微信
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);

		api.registerApp("YOUR_WEIXIN_APP_ID");

	}

}
