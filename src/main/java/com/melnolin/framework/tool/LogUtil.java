/*
 * Forwards to Android Log only when the static level exceeds a threshold: info above 1, error
 * above 2, debug above 3.
 */
package com.melnolin.framework.tool;

import android.util.Log;

public class LogUtil {
	private static int level = 1;

	public static final void debug(String tag, String msg) {
		if (level > 3)
			Log.d(tag, msg);
	}

	public static final void error(String tag, String msg) {
		if (level > 2)
			Log.e(tag, msg);
	}

	public static final void info(String tag, String msg) {
		if (level > 1)
			Log.i(tag, msg);
	}
}
