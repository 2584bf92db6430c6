package com.melnolin.tool;

/**
 * 更新回调
 */
public interface Tool_Version$OnUpdateCB {

	/** 需要更新 */
	void onUpdateAvailable();

}
