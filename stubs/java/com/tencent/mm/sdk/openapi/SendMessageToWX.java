/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk), a sign-in and sharing service that can't be had
 * here. Only the members the project calls.
 */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
