/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk), a sign-in and sharing service that can't be had
 * here. Only the members the project calls.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
