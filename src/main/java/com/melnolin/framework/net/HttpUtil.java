/*
 * Opens configured HttpURLConnection objects, optionally rewriting the URL and routing through an
 * HTTP proxy, using shared static timeouts.
 */
package com.melnolin.framework.net;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class HttpUtil {

	public static boolean resolveUrl = true;

	/**
	 * Milliseconds, read on each open, so changing them affects only later connections.
	 */
	public static int connectTimeout = 8000;
	public static int readTimeout = 10000;

	public static final byte[] CRLF = {'\r', '\n'};

	public static HttpURLConnection openConnection2(String url,
			long startPos,
			InetSocketAddress proxyAddress) {
		if (url == null) throw new NullPointerException("parameter url is null!");

		if (resolveUrl) {
			url = UrlRedirector.redirect(url);
			Log.i("HttpUtil", "resolved url: "+url);
		}
		HttpURLConnection connection = null;
		int retry = 0;

		// Up to three attempts: each exception is printed and retried, and null is returned if all
		// three fail. No request is sent here, since openConnection does not connect.
		while (retry < 3 && connection == null) {
			try {
				URL urlObject = new URL(url);
				connection = (HttpURLConnection) (proxyAddress != null
						? urlObject.openConnection(new Proxy(Proxy.Type.HTTP, proxyAddress))
						: urlObject.openConnection());
				// A positive startPos resumes a download, e.g. 500 sends "bytes=500-"; zero or
				// negative requests the whole resource.
				if (startPos > 0) {
					connection.setRequestProperty("Range", "bytes=" + startPos + "-");
				}

				connection.setConnectTimeout(connectTimeout);
				connection.setReadTimeout(readTimeout);

			} catch (Exception exp) {
				exp.printStackTrace();
				connection = null;
			}
			retry++;
		}
		return connection;
	}
}
