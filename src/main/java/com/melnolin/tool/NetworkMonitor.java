/*
 * Tracks the device's network type in static fields, records the MAC and IMEI, and warns the user
 * when the connection drops or a network operation is not allowed. init stores the context and
 * takes a first reading through refreshNetworkState. registerReceiver then listens for
 * connectivity broadcasts, re-reads the state, and calls onNetworkChanged only when the type
 * differs from lastNetworkType. init must run before the other instance methods, since they use
 * the stored context. checkNetworkAllowed reads the shared networkType together with the only-wifi
 * setting.
 */
package com.melnolin.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.melnolin.framework.core.DLWrapper;
import com.melnolin.framework.core.MainThreadPoster;
import com.melnolin.framework.core.PrefsStore;
import com.melnolin.framework.tool.LogUtil;

/**
 * 网络状态类 >>>>>>>>>>>>>>>>> 用于管理网络状态的一个类.
 */
public class NetworkMonitor {

	public final static String TAG = NetworkMonitor.class.getSimpleName();

	/** 当前有效网络类型 */
	public static int networkType;

	/**
	 * Holds the type seen at the previous check and is compared with networkType to detect a
	 * change; init seeds it, so a broadcast fires onNetworkChanged only if the type has moved
	 * since then.
	 */
	int lastNetworkType;

	public static String extraInfo = "";

	public static String macAddress = "";

	public static String imei = "";

	private Context context;

	private BroadcastReceiver receiver = null;

	private boolean receiverRegistered = false;

	private static PrefsStore store = PrefsStore.getInstance();

	private static NetworkMonitor instance = new NetworkMonitor();

	private NetworkMonitor() {
	}

	public static NetworkMonitor getInstance() {
		return instance;
	}

	private void saveDeviceIds(String mac, String imei) {
		LogUtil.info(TAG, "MAC >>>>> " + mac + " IMEI >>>>>> " + imei);
		String preMac = ConfigManager.getInstance().getConfig("MAC");
		String preImei = ConfigManager.getInstance().getConfig("IMEI");
		
		// The previous values come from ConfigManager; the store is written only when the new
		// value differs from that reading or there is no reading.
		if(preMac == null || !preMac.equals(mac)){
			store.putString("MAC", mac);
		}
		if(preImei == null || !preImei.equals(imei)){
			store.putString("IMEI", imei);
		}
	}

	/**
	 * 测试音频服务器的连通性
	 * 
	 * @param timeout
	 *            超时时长，单位 秒
	 */
	public static boolean pingServer(int timeout) {
		boolean ret = false;
		DLWrapper dlwrapper = new DLWrapper();
		dlwrapper.url = UrlBuilder.getAudioUrl();
		// The timeout argument is in seconds and is converted to milliseconds; the method returns
		// true only for response code 200 from the audio URL.
		dlwrapper.timeout = timeout * 1000;
		dlwrapper.fetchBytes();
		if (dlwrapper.responseCode == 200) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 获取MAC地址
	 */
	public static String getMacAddress2(Context context) {
		String macAddress = null;
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			macAddress = info.getMacAddress();
		} catch (Exception e) {
			LogUtil.error(TAG, "getMAC Err:" + e);
		}
		return macAddress;
	}

	/**
	 * 获取IMEI
	 */
	public static String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephonyManager.getDeviceId();
		} catch (Exception e) {
			LogUtil.error(TAG, "getIMEI Err:" + e);
		}
		return imei;
	}

	/**
	 * 检测网络连通性
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean isAvailable = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				// Both isConnected and a CONNECTED state are required; any exception, including
				// one from a null context, yields false.
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						isAvailable = true;
					}
				}
			}
		} catch (Exception e) {
		}
		return isAvailable;
	}

	/**
	 * 测试当前的网络是否是Wifi
	 */
	public static boolean isWifiConnected(Context context) {
		boolean isWifiConnected = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// Only the active network counts, so a Wi-Fi link that is not the active network reads
		// false.
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			isWifiConnected = true;
		}
		return isWifiConnected;
	}

	/**
	 * 测试当前的网络是否是移动网络
	 */
	public static boolean isMobileConnected(Context context) {
		boolean isMobileConnected = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			isMobileConnected = true;
		}
		return isMobileConnected;
	}

	public static boolean checkNetworkAllowed(Context context) {
		boolean allowed = false;
		if (context != null) {
			// 16: 无网络
			if (networkType == 16) {
				MainThreadPoster.getInstance().post(new Runnable() {

					@Override
					public void run() {
						ForwardUtil.showAlert(context, Config.getId("net_not_msg"));
					}
				});
			} else if (PrefsStore.getInstance().getBoolean("setting_onlywifi")) {
				// 4: wifi
				if (networkType == 4) {
					allowed = true;
				} else {
					// 非wifi
					MainThreadPoster.getInstance().post(new Runnable() {

						@Override
						public void run() {
							ForwardUtil.showAlert(context, Config.getId("net_not_wifi"));
						}
					});
				}
			} else {
				// 不是只允许wifi
				allowed = true;
			}
		}

		return allowed;
	}

	protected void onNetworkChanged(int oldType, int newType) {
		MainThreadPoster.getInstance().post(new Runnable() {

			@Override
			public void run() {
				// The old and new types are not used; the toast shows only when the re-check on
				// the main thread finds no usable network.
				if (!isNetworkAvailable(context)) {
					ForwardUtil.showToast(context, Config.getId("net_offline_msg"));
				}
			}
		});
	}

	public void init(Context context) {
		this.context = context;
		refreshNetworkState();
		lastNetworkType = networkType;
	}

	public void registerReceiver() {
		if (!receiverRegistered) {
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					refreshNetworkState();
					// A broadcast that leaves the type unchanged does nothing beyond refreshing
					// the state and the device ids.
					if (lastNetworkType != networkType) {
						onNetworkChanged(lastNetworkType, networkType);
						lastNetworkType = networkType;
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			try {
				context.registerReceiver(receiver, filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The flag blocks a second registration; unregisterReceiver clears it together with
			// the receiver.
			receiverRegistered = true;
		}
	}

	public void unregisterReceiver() {
		if (receiver != null && receiverRegistered) {
			try {
				context.unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			receiver = null;
			receiverRegistered = false;
		}

	}

	public void refreshNetworkState() {
		LogUtil.error(TAG, " Tool_Config  >>>> " + ConfigManager.getInstance());

		if (isNetworkAvailable(context)) {
			// Mobile is tested before Wi-Fi; an available network of neither type leaves
			// networkType and the WEB value as they were.
			if (isMobileConnected(context)) {
				networkType = 2;
				store.putString("WEB", "03");// 保存网络状态（3G/wifi）
			} else if (isWifiConnected(context)) {
				networkType = 4;
				store.putString("WEB", "01");// 保存网络状态（3G/wifi）
			}
		} else {
			networkType = 16;
		}
		// The MAC and IMEI are read and saved on every refresh, whatever the network state.
		macAddress = getMacAddress2(context);
		imei = getImei(context);
		saveDeviceIds(macAddress, imei);
	}
}
