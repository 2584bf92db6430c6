package com.melnolin.tool;

import com.melnolin.framework.tool.Tool_Dialog;

/** 提示SD卡异常 */
final class Tool_Version$2 implements Runnable
{

	@Override
	public void run() {
		Tool_Dialog.getInstance().showToast("\u8BF7\u786E\u8BA4SD\u5361\u5B89\u88C5\u6B63\u5E38");
	}

	Tool_Version$2() {
		super();
	}
}
