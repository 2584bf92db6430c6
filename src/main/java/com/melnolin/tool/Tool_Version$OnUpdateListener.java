package com.melnolin.tool;

/**
 * 升级
 */
public interface Tool_Version$OnUpdateListener {

	/** 确定 */
	void onConfirm();

	/** 取消 */
	void onCancel();
}
