/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk), a sign-in and sharing service that can't be had
 * here. The client it makes answers as if WeChat were not installed: nothing registers, opens or
 * is delivered, and no intent carries a WeChat response.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public final class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public void unregisterApp() {
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// The handler is never called here, whereas the real SDK passes a WeChat intent on
				// to onReq or onResp.
				return false;
			}

			@Override
			public boolean openWXApp() {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
