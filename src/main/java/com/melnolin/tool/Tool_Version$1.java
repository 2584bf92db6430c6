package com.melnolin.tool;

import android.text.TextUtils;

import com.melnolin.framework.core.MainThreadPoster;

import java.util.HashMap;

/**
 * 是否需要更新 线程
 */
class Tool_Version$1 extends Thread
{

	/** 回调 */
	final Tool_Version$OnUpdateCB callback;

	final Tool_Version version;

	Tool_Version$1(Tool_Version tool_version, Tool_Version$OnUpdateCB onupdatecb) {
		super();
		version = tool_version;
		callback = onupdatecb;
	}

	@Override
	public void run() {
		version.fetchVersionInfo();
		HashMap map = Tool_Version.getVersionInfo();
		boolean flag = Boolean.valueOf((String) map.get("VERSION_NEED_UPDATE")).booleanValue();
		String s = (String) map.get("VERSION_NEW_VERSION_SIMPLE");
		if (flag && !TextUtils.isEmpty(s)) {
			// 需要更新 且 拿到新版本
			MainThreadPoster.getInstance().post(new Tool_Version$1$1(this));
		}
	}
}
