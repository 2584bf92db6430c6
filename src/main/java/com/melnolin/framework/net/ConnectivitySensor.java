/*
 * Reports whether a network connection can be used and which proxy to route through, based on the
 * active network from the system connectivity service. Both checks depend on getNetworkType, which
 * yields "None" when nothing is connected, "WIFI" for Wi-Fi, and otherwise the network's extra
 * info or type name.
 */
package com.melnolin.framework.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.InetSocketAddress;

public class ConnectivitySensor implements NetworkSensor {

	Context context;
	ConnectivityManager connectivityManager;
	TelephonyManager telephonyManager;
	
	/**
	 * When false, isAvailable treats only Wi-Fi as usable; nothing in this class changes it from
	 * true.
	 */
	private boolean mobileAllowed = true;
	
	public ConnectivitySensor(Context context) {
		this.context = context;
		this.connectivityManager = (ConnectivityManager)context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	@Override
	public boolean isAvailable() {
		String networkType = getNetworkType();
		
		// A connected mobile network passes because mobileAllowed is true, while "None" always
		// fails.
		return !TextUtils.isEmpty(networkType) && !networkType.equals("None") && 
				(WIFI.equalsIgnoreCase(networkType) || mobileAllowed);
	}

	private static final String WIFI= "WIFI";
	@Override
	public InetSocketAddress getProxyAddress() {
		InetSocketAddress socketAddress = null;

		// The proxy is looked up only off Wi-Fi, using the system default host and port; a blank
		// host leaves null, meaning connect directly.
		if (!WIFI.equalsIgnoreCase(getNetworkType())) {
			String proxyHost = Proxy.getDefaultHost();
			int proxyPort = Proxy.getDefaultPort();

			if (proxyHost != null && proxyHost.trim().length() > 0) {
				socketAddress = new InetSocketAddress(proxyHost,proxyPort);
			}
		}
		return socketAddress;
	}

	/**
	 * @return the network type
	 */
	public String getNetworkType() {
		String networkType = "None";

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
			networkType = networkInfo.getTypeName();
			// Non-Wi-Fi type names are replaced by non-empty extra info, so callers can only rely
			// on comparing against WIFI.
			if (networkType != null && networkType.equalsIgnoreCase(WIFI) == false) {
				String extra = networkInfo.getExtraInfo();
				if (extra != null && !extra.equals("")) {
					networkType = extra;
				}
			}
		}
		return networkType;
	}
}
