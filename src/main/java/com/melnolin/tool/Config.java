/*
 * Looks up a string resource ID by its name in the application's own package.
 */
package com.melnolin.tool;

import com.melnolin.OMApplication;

/**
 * 按名称取字符串资源的ID
 */
public class Config {

	/**
	 * 找不到时返回0
	 */
	public static int getId(String name) {
		OMApplication app = OMApplication.getInstance();
		return app.getResources().getIdentifier(name, "string", app.getPackageName());
	}
}
