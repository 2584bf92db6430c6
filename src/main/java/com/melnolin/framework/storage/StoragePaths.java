/*
 * Builds the app's folder paths once, at class load, under the external storage root; each ends in
 * a slash so a file name can be appended directly.
 */
package com.melnolin.framework.storage;

import android.os.Environment;

public class StoragePaths {

	public static final String rootPath = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/OMPlayer/";
	public static final String logPath = rootPath + "log/";
	public final static String imagePath = rootPath + "image/";

	public static final String downloadPath = rootPath + "download/";
	public static final String userPath = rootPath + "user/";
	public static final String configPath = rootPath + "config/";

}
