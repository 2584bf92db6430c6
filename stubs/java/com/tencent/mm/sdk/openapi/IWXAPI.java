/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk), a sign-in and sharing service that can't be had
 * here. Only the members the project calls; see WXAPIFactory for how it answers.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	void unregisterApp();

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean openWXApp();

	boolean sendReq(BaseReq req);
}
