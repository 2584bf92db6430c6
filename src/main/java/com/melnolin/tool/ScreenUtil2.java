/*
 * Static helpers for device state: whether external storage is mounted, the app's version name,
 * formatting of the current time, and the airplane mode setting.
 */
package com.melnolin.tool;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;

import com.melnolin.framework.tool.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 设备状态工具类：SD卡、版本号、时间、飞行模式
 */
public class ScreenUtil2 {

	static final String TAG = ScreenUtil2.class.getSimpleName();

	/**
	 * SD卡是否已挂载
	 */
	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡是否可读写
	 */
	public static boolean isSdCardReady() {
		// Runs the same mount check as isSdCardAvailable; read and write access are not tested
		// separately.
		return isSdCardAvailable();
	}

	/**
	 * 存储是否可用
	 */
	public static boolean isStorageAvailable() {
		// Also delegates to isSdCardAvailable.
		return isSdCardAvailable();
	}

	/**
	 * 取得应用的版本名，取不到时返回空串
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A lookup failure and a null versionName both yield "", so this never returns null.
			if (info.versionName != null) {
				versionName = info.versionName;
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "getVersionName Err:" + e);
		}
		return versionName;
	}

	/**
	 * 按格式取得当前时间，如 "HH:mm"
	 */
	public static String formatCurrentTime(String pattern) {
		// A new SimpleDateFormat is built on each call, so no formatter is shared between threads;
		// it uses the default locale.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * 飞行模式是否开启
	 */
	@SuppressWarnings("deprecation")
	public static boolean isEnabled(Context context) {
		// An unset setting reads as 0, which counts as off.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}

	/**
	 * 开启或关闭飞行模式，并通知系统
	 */
	@SuppressWarnings("deprecation")
	public static void setEnabled(Context context, boolean enabled) {
		Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, enabled ? 1 : 0);
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intent.putExtra("state", enabled);
		// The broadcast carries the new state as the boolean extra "state", so receivers get the
		// value just written.
		context.sendBroadcast(intent);
	}
}
