/*
 * Performs an HTTP GET, ranged GET or POST through HttpUtil.openConnection2 and reports to the
 * listeners held by BaseProvider. request loops: it opens the connection, lets onConnected adjust
 * it, sends any body, checks the status, streams the body in receive, disconnects, and repeats
 * while the connection listener asks for a retry. The state is 1 while connecting, 2 while
 * reading, and 0 at the end. cancelled is volatile because close runs on another thread and the
 * read loop polls it.
 */
package com.melnolin.framework.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * The "http" client made by NetworkManager.createClient. Each request runs on the calling thread:
 * the body is handed to the download listener chunk by chunk, then onProgress(result, position)
 * and the completion listener report the end. Results: 0 done, -1 no connection or I/O failure,
 * -2 an HTTP status other than 2xx, -5 ended by close().
 */
class HttpClientImpl extends BaseProvider {

	private final NetworkManager manager;
	private HttpURLConnection connection = null;
	private volatile boolean cancelled = false;

	HttpClientImpl(NetworkManager manager) {
		this.manager = manager;
	}

	@Override
	public HttpURLConnection openConnection() {
		return connection;
	}

	/**
	 * Ends the request in progress (DownloadSession and Tool_DLFile call it to cancel); the
	 * transfer then returns -5. True once nothing is open.
	 */
	@Override
	public boolean close() {
		// Set before disconnecting, so the I/O error the disconnect causes on the request thread
		// is reported as -5, not -1.
		cancelled = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
			if (connectionListener != null) {
				connectionListener.onClosed(this);
			}
		}
		setState(0);
		return true;
	}

	@Override
	public int fetchRange(String url, long startPos, long endPos) {
		return request(url, startPos, endPos, null, null);
	}

	@Override
	public int post(String address, byte[] body, String contentType) {
		return request(address, 0, -1, body, contentType);
	}

	/**
	 * GET when body is null, POST otherwise. The connection listener sees the connection before
	 * it is opened (onConnected, where request headers may be added) and may ask for a repeat of a
	 * failed request (shouldRetry).
	 */
	private int request(String url, long startPos, long endPos, byte[] body, String contentType) {
		// Cleared for each request, so a close made before this call does not cancel it.
		cancelled = false;
		int result;
		int code;
		do {
			code = 0;
			setState(1);
			connection = HttpUtil.openConnection2(url, startPos,
					manager.getSensor().getProxyAddress());
			if (connection == null) {
				result = -1;
			} else {
				try {
					// Start 100 with end -1 sends bytes=100-; start 0 with end 499 sends
					// bytes=0-499; start 0 with end -1 sends no Range header.
					if (startPos > 0 || endPos >= 0) {
						connection.setRequestProperty("Range", "bytes=" + startPos + "-"
								+ (endPos >= 0 ? String.valueOf(endPos) : ""));
					}
					if (connectionListener != null) {
						connectionListener.onConnected(this);
					}
					if (body != null) {
						connection.setRequestMethod("POST");
						connection.setDoOutput(true);
						if (contentType != null) {
							connection.setRequestProperty("Content-Type", contentType);
						}
						OutputStream out = connection.getOutputStream();
						out.write(body);
						out.close();
					}
					code = connection.getResponseCode();
					// Any 2xx reads the body, but only 206 counts from startPos; a server that
					// ignores Range and answers 200 is counted from 0.
					result = (code / 100 == 2) ? receive(code == 206 ? startPos : 0) : -2;
				} catch (Exception e) {
					result = cancelled ? -5 : -1;
				}
				connection.disconnect();
				if (connectionListener != null) {
					connectionListener.onDisconnected(this);
				}
			}
			// The error listener hears every failed try, not just the last; a cancel is never
			// reported as an error.
			if (result != 0 && result != -5 && errorListener != null) {
				errorListener.onError(this, result, code);
			}
		} while (result != 0 && result != -5 && connectionListener != null
				&& connectionListener.shouldRetry(this, code));
		setState(0);
		if (completionListener != null) {
			completionListener.onCompletion(this, result, code);
		}
		return result;
	}

	/**
	 * Reads the body of an accepted response; start is where it lies in the whole resource.
	 */
	private int receive(long start) {
		setState(2);
		StringBuilder headers = new StringBuilder();
		// Rebuilds the header block as "Name: value" lines; the status line has a null key and is
		// left out.
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			if (header.getKey() != null) {
				for (String value : header.getValue()) {
					headers.append(header.getKey()).append(": ").append(value)
							.append(new String(HttpUtil.CRLF));
				}
			}
		}
		long length = connection.getContentLength();
		long position = start;
		if (downloadListener != null) {
			// Offsets are cut to int. Start 100 with 500 bytes declared gives (100, 600); an
			// unknown length gives -1 as the end.
			downloadListener.onHeader(headers.toString(), (int) start,
					(int) (length < 0 ? -1 : start + length));
		}
		int result = 0;
		try {
			InputStream in = connection.getInputStream();
			byte[] buf = new byte[8192];
			int n;
			// cancelled is tested before each read, so close stops the loop before the next chunk.
			while (!cancelled && (n = in.read(buf)) != -1) {
				position += n;
				if (downloadListener != null) {
					downloadListener.onData(buf, 0, n);
				}
			}
			in.close();
		} catch (IOException e) {
			result = -1;
		}
		if (cancelled) {
			result = -5;
		}
		if (downloadListener != null) {
			// The first argument is the result code, not a percentage, and the second is the byte
			// position reached in the whole resource.
			downloadListener.onProgress(result, (int) position);
		}
		return result;
	}
}
