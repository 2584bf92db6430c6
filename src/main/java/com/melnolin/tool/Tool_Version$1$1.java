package com.melnolin.tool;

/** 通知回调有可用更新 */
class Tool_Version$1$1 implements Runnable
{

	final Tool_Version$1 thread;

	@Override
	public void run() {
		if ((thread).callback != null) {
			(thread).callback.onUpdateAvailable();
		}

	}

	Tool_Version$1$1(Tool_Version$1 tool_version$1) {
		super();
		thread = tool_version$1;
	}
}
