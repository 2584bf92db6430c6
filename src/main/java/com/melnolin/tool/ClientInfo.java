/*
 * Picks the preference key for the quality parameter of online play requests from the stored
 * "setting_timbre" code, then returns the string stored under that key.
 */
package com.melnolin.tool;

import com.melnolin.OMApplication;
import com.melnolin.dl.SongResource.ResourceQuality;
import com.melnolin.framework.core.PrefsStore;

/**
 * 在线播放请求里的音质参数：按设置的音质取 audio_effects_* 的值，自动时 Wi-Fi 下用中音质
 */
public class ClientInfo {

	private static ClientInfo instance = new ClientInfo();

	private ClientInfo() {
	}

	public static ClientInfo getInstance() {
		return instance;
	}

	public String getClientId() {
		PrefsStore prefs = PrefsStore.getInstance();
		// An unset code reads as 0, and any code that matches none of auto, middle or high falls
		// through to the low key; auto also stays low when Wi-Fi is not connected.
		int code = prefs.getIntOr("setting_timbre", 0);
		String key = "audio_effects_low";
		if (code == ResourceQuality.audio_effects_auto.getCode()) {
			if (NetworkMonitor.isWifiConnected(OMApplication.getInstance())) {
				key = "audio_effects_middle";
			}
		} else if (code == ResourceQuality.audio_effects_middle.getCode()) {
			key = "audio_effects_middle";
		} else if (code == ResourceQuality.audio_effects_high.getCode()) {
			key = "audio_effects_high";
		}
		return prefs.getString(key);
	}
}
