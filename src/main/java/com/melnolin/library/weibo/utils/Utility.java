/*
 * Splits redirect urls into key/value Bundles for the login code. parseUrl reads both the query
 * and the fragment through decodeUrl, which OAuthV2Client also calls directly on a bare query
 * string.
 */
package com.melnolin.library.weibo.utils;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Reads the values that an authorize page put in its redirect url.
 */
public class Utility {

	private Utility() {
	}

	/**
	 * The values of both the query and the fragment (#...) of url; those of the fragment win. A
	 * url that can't be read gives an empty Bundle.
	 */
	public static Bundle parseUrl(String url) {
		try {
			// java.net.URL throws MalformedURLException for a protocol it has no handler for, and
			// such a url gives an empty Bundle.
			URL u = new URL(url);
			Bundle values = decodeUrl(u.getQuery());
			// Added after the query, so a key in both places keeps the fragment's value;
			// "?a=1#a=2" gives a=2.
			values.putAll(decodeUrl(u.getRef()));
			return values;
		} catch (MalformedURLException e) {
			return new Bundle();
		}
	}

	/**
	 * key=value pairs joined by "&", URL-decoded as UTF-8; null gives an empty Bundle.
	 */
	public static Bundle decodeUrl(String s) {
		Bundle values = new Bundle();
		if (s != null) {
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				// Pairs without "=" or with an empty key are dropped; "a=" gives a mapped to "",
				// and "a=b=c" gives a mapped to "b=c".
				if (eq > 0) {
					values.putString(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
		}
		return values;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this wrap only satisfies the checked
			// exception.
			throw new RuntimeException(e);
		}
	}
}
