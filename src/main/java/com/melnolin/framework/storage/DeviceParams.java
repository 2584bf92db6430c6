/*
 * Keeps device and screen values in one shared map reached through getInstance. collectScreenInfo
 * fills it from an Activity's display metrics and the status bar height, storing every number as
 * text, and the typed getters convert the values on the way out.
 */
package com.melnolin.framework.storage;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.melnolin.framework.tool.LogUtil;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 设备参数，存放与硬件相关的信息
 */
public class DeviceParams {

	private static final String tag = DeviceParams.class.getSimpleName();

	public static DeviceParams getInstance() {
		return instance;
	}

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static DeviceParams instance = new DeviceParams();

	private HashMap<String, Object> values = new HashMap<String, Object>();

	/**
	 * 根据键获取值
	 * 
	 * @param key
	 *            键
	 * @return 值
	 */
	public  String getString(String key) {
		// Throws ClassCastException if the key was stored through putObject with a non-String
		// value.
		return (String) values.get(key);
	}

	/**
	 * 使用传进来的Activity收集当前的屏幕参数信息 ,包括分辨率，密度，密度的分类，状态栏高度
	 * 
	 * @param activity
	 */
	public void collectScreenInfo(Activity activity) {
		final DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		putString("screenwidth", String.valueOf(dm.widthPixels));
		putString("screenheight", String.valueOf(dm.heightPixels));
		// Density is stored as float text, such as 2.0, so getInt on this key throws
		// NumberFormatException.
		putString("screendensity", String.valueOf(dm.density));
		putString("screendensitydpi", String.valueOf(dm.densityDpi));
		LogUtil.info(tag, "SCREENWIDTH >>> " + dm.widthPixels);
		LogUtil.info(tag, "SCREENHEIGHT >>> "
				+ dm.heightPixels);
		LogUtil.info(tag, "SCREENDENSITY >>> " + dm.density);
		LogUtil.info(tag, "SCREENDENSITYDPI >>> "
				+ dm.densityDpi);
		try {
			// Reads the resource id of the platform's internal status_bar_height dimension by
			// reflection, then resolves it to pixels; any failure is printed and leaves
			// statusbarheight unset.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			int statusBarHeight = activity.getResources()
					.getDimensionPixelSize(x);
			putString("statusbarheight",
					String.valueOf(statusBarHeight));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 保存INT型值
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 */
	public void putInt(String key, int value) {
		// Stored as text so that getInt can parse it back.
		values.put(key, String.valueOf(value));
	}

	/**
	 * 保存对象
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 */
	public void putObject(String key, Object value) {
		values.put(key, value);
	}

	/**
	 * 保存字符值
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 */
	public void putString(String key, String value) {
		values.put(key, value);
	}

	/**
	 * 根据键获取值
	 * 
	 * @param key
	 *            键
	 * @return 值
	 */
	public int getInt(String key) {
		// A missing key or non-numeric text throws NumberFormatException.
		return Integer.parseInt((String) values.get(key));
	}

	/**
	 * 根据键获取值
	 * 
	 * @param key
	 *            键
	 * @return 值
	 */
	public Object getObject(String key) {
		return values.get(key);
	}

}
