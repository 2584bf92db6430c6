/*
 * Builds and runs one blocking HTTP request on the calling thread. fetchBytes wires three
 * listeners into a fresh DefaultProvider. One adds headers and timeouts before the connection
 * opens, one records the status, and one collects the body in memory and reads the md5 header. The
 * sid and parameters are joined into one form string, sent as the POST body, or appended to the
 * URL for GET and for POSTs with an explicit body. A wrapper can be fetched again: each call
 * resets the result fields but keeps url, parameters and headers.
 */
package com.melnolin.framework.core;

import com.melnolin.framework.net.BaseProvider;
import com.melnolin.framework.net.DefaultProvider;
import com.melnolin.framework.net.DownloadCallback;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request to the service, made through DefaultProvider (and so through the URL
 * redirection of HttpUtil). Mode 2 (method, requestMode or setMode) posts: postBody when set,
 * else the parameters as a form; otherwise the parameters go into the query string. After a
 * fetch, responseCode and resultCode hold the HTTP status (0 when no answer came) and md5 the
 * body's MD5 that the service sends in the "md5" header, or null.
 */
public class DLWrapper {

	public String url = null;
	/**
	 * Any value other than 2 means GET. method and requestMode are checked alike, so either set to
	 * 2 makes a POST.
	 */
	public int method = 1;
	public int requestMode = 1;
	/** Read timeout in ms; 0 keeps HttpUtil's. */
	public int timeout = 0;
	/** Connect timeout in ms; 0 keeps HttpUtil's. */
	public int connectTimeout = 0;
	public int responseCode = 0;
	public int resultCode = 0;
	public String md5 = null;
	public byte[] postBody = null;

	/**
	 * Package-visible so DownloadTask can hand it to the callback.
	 */
	String keywords = null;
	private String songId = null;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public void setMode(int mode) {
		method = mode;
	}

	/**
	 * The song the request is about, sent as parameter "sid".
	 */
	public void setSongId(String songId) {
		this.songId = songId;
	}

	/**
	 * Another name for setSongId; the key is sent as sid.
	 */
	public void setKey(String key) {
		setSongId(key);
	}

	/**
	 * The search words, handed back to the task's callback under "keywords".
	 */
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	/**
	 * Values are sent as given, so callers encode them where needed.
	 */
	public void addParam(String name, String value) {
		params.put(name, value);
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * Also keeps url for later calls to fetch().
	 */
	public byte[] fetch(String url) {
		this.url = url;
		return fetchBytes();
	}

	public byte[] fetch() {
		return fetchBytes();
	}

	/**
	 * Returns the body of a 2xx answer, or null.
	 */
	public byte[] fetchBytes() {
		// Cleared first so a failed fetch never leaves the previous request's status or md5
		// behind.
		responseCode = resultCode = 0;
		md5 = null;
		final DefaultProvider provider = new DefaultProvider();
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		provider.setConnectionListener(new BaseProvider.OnConnectionListener() {
			@Override
			public void onConnected(BaseProvider http) {
				HttpURLConnection connection = http.openConnection();
				for (Map.Entry<String, String> header : headers.entrySet()) {
					// Null values are skipped, so addHeader(name, null) replaces an earlier value
					// with no header at all.
					if (header.getValue() != null) {
						connection.setRequestProperty(header.getKey(), header.getValue());
					}
				}
				if (connectTimeout > 0) {
					connection.setConnectTimeout(connectTimeout);
				}
				if (timeout > 0) {
					connection.setReadTimeout(timeout);
				}
			}

			@Override
			public boolean shouldRetry(BaseProvider http, int code) {
				// One attempt only; ImageDownloadTask loops over fetch itself when it wants
				// retries.
				return false;
			}

			@Override
			public void onDisconnected(BaseProvider http) {
			}

			@Override
			public void onClosed(BaseProvider http) {
			}
		});
		provider.setCompletionListener(new BaseProvider.OnCompletionListener() {
			@Override
			public void onCompletion(BaseProvider http, int nRet, int code) {
				responseCode = resultCode = code;
			}
		});
		provider.setDownloadCallback(new DownloadCallback() {
			@Override
			public boolean shouldContinue(int status, int contentLength) {
				// Read when the body starts, while the connection is still open.
				md5 = provider.openConnection().getHeaderField("md5");
				return true;
			}

			@Override
			public boolean onChunk(byte[] buf, int offset, int length) {
				body.write(buf, offset, length);
				return true;
			}

			@Override
			public void onProgress(int progress, int total) {
			}
		});

		StringBuilder form = new StringBuilder();
		if (songId != null) {
			// sid always comes first, then the parameters in the order added, e.g. sid=7&page=2.
			form.append("sid=").append(songId);
		}
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(param.getKey()).append('=').append(param.getValue());
		}
		boolean post = (method == 2 || requestMode == 2);
		String target = url;
		// With GET, target list?a=1 and sid 7 becomes list?a=1&sid=7. A form POST leaves the URL
		// alone, and a POST with postBody carries the form on the URL instead. A null url is
		// passed on unchanged.
		if (form.length() > 0 && (!post || postBody != null) && target != null) {
			target += (target.indexOf('?') < 0 ? "?" : "&") + form;
		}
		int ret;
		try {
			if (post) {
				// An explicit postBody gets no Content-Type here, though a header added earlier
				// can still supply one. Otherwise the form is sent as UTF-8 urlencoded bytes.
				ret = provider.post(target, postBody != null ? postBody
						: form.toString().getBytes("UTF-8"),
						postBody != null ? null : "application/x-www-form-urlencoded");
			} else {
				ret = provider.get(target);
			}
		} catch (IllegalArgumentException e) {
			// a missing or malformed url
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		// Any other provider result drops whatever body was collected.
		return ret == 0 ? body.toByteArray() : null;
	}
}
