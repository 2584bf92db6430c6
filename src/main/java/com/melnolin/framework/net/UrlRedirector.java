package com.melnolin.framework.net;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class UrlRedirector {

	private static Map<String, String> hostMap = null;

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
			}

			return newUrl;
		}

		return url;
	}
}
