/*
 * Singleton over one private SharedPreferences file. Getters without a default return null or
 * false; the others return the caller's default.
 */
package com.melnolin.framework.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application's settings and configuration values, kept in SharedPreferences. init must run
 * before any value is read or written.
 */
public class PrefsStore {

	private static PrefsStore instance = new PrefsStore();
	private SharedPreferences prefs = null;

	private PrefsStore() {
	}

	public static PrefsStore getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Until this runs prefs is null, and every getter and setter throws NullPointerException.
		prefs = context.getSharedPreferences("om_prefs", Context.MODE_PRIVATE);
	}

	/**
	 * Null when the key was never stored.
	 */
	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public void putString(String key, String value) {
		// commit writes synchronously on the calling thread and its boolean result is ignored; the
		// other setters behave the same way.
		prefs.edit().putString(key, value).commit();
	}

	/**
	 * False when the key was never stored.
	 */
	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public boolean getBooleanOr(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public int getIntOr(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public long getLongOr(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}
}
