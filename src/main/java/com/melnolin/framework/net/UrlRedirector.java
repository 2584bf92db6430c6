package com.melnolin.framework.net;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class UrlRedirector {

	private static Map<String, String> hostMap = null;

	/**
	 * Fills the host map from a setting "host=target,host=target", such as the system property
	 * melnolin.hosts that points the hosts at the stand-in server. A null setting changes nothing.
	 */
	public static void setHosts(String setting) {
		if (setting == null) return;
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : setting.split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
		}
		hostMap = map;
	}

	/**
	 * Redirects the provided URL to an optional target URL defined by the
	 * application
	 */
	public static String redirect(String url) {
		// Without a host map, the url is returned unchanged. A malformed url is also returned
		// unchanged.
		if (hostMap != null && hostMap.size() != 0) {
			String newUrl = new String(url);
			URL uri = null;
			try {
				uri = new URL(url);
			} catch (MalformedURLException mfe) {
				return newUrl;
			}

			String site = uri.getHost();

			String targetSite = (String) hostMap.get(site);
			if (targetSite != null) {
				// A host with no entry in the map leaves the url as it is.
				newUrl = newUrl.replace(site, targetSite);
				// a mapped host is answered in plain HTTP
				if (newUrl.startsWith("https:")) newUrl = "http:" + newUrl.substring(6);
			}

			return newUrl;
		}

		return url;
	}
}
