package com.melnolin.tool;

import com.melnolin.framework.core.PrefsStore;

/**
 * 客户端标识：设备激活时服务器下发的DID
 */
public class ClientInfo {

	private static ClientInfo instance = new ClientInfo();

	private ClientInfo() {
	}

	public static ClientInfo getInstance() {
		return instance;
	}

	public String getClientId() {
		return PrefsStore.getInstance().getString("DID");
	}
}
