/*
 * Gathers device and app facts from Android APIs, Java network interfaces and the ids kept by
 * Installation and MelnoLinDidKeeper, all as static lookups without caching. Each call reads its
 * source again, so network state and addresses reflect the moment of the call. Lookups in this
 * class that cannot be answered fall back to a fixed value rather than throwing: an empty version
 * name, an empty address or NETWORK_NONE.
 */
package com.melnolin.library.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.melnolin.library.melnolin.util.MelnoLinDidKeeper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device facts that the log entries and the service calls carry.
 */
public class DeviceUtil {

    /** The channel the player is published through. */
    public static final String CHANNEL = "QD030011";

    /** Network states, as the log codes them: none, Wi-Fi, mobile. */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 3;

    private DeviceUtil() {
    }

    /**
     * "android_V" and the app's version name, e.g. "android_V2.0.2".
     */
    public static String getOMVersionName(Context context) {
        String versionName;
        try {
            // Reads the version name of this app's own package; if the lookup fails, the result is
            // just "android_V".
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        return "android_V" + versionName;
    }

    public static int getDeviceSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getChannel(Context context) {
        // Always the fixed constant; the context is not consulted.
        return CHANNEL;
    }

    /** The id made for this installation, kept in the app's files. */
    public static String getDeviceId(Context context) {
        return Installation.id(context);
    }

    /**
     * The first address of a network interface that is not the loopback, "" when there is none.
     *
     * @param useIPv4 an IPv4 address when true, else an IPv6 one
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    // With useIPv4 false, any address that is not an Inet4Address matches.
                    if (!addr.isLoopbackAddress() && (addr instanceof Inet4Address) == useIPv4) {
                        String host = addr.getHostAddress();
                        // an IPv6 address may end in %interface
                        int zone = host.indexOf('%');
                        // A zone suffix is cut off: "fe80::1%wlan0" becomes "fe80::1".
                        return zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces to read
        }
        return "";
    }

    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as NETWORK_NONE.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than Wi-Fi, such as mobile or Ethernet, is reported as
        // NETWORK_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** The did the service gave at activation, "00" before that. */
    public static String getMelnoLinDid(Context context) {
        return MelnoLinDidKeeper.readMelnoLinDid(context);
    }
}
