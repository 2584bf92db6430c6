/*
 * Contract for closeable clients that post bodies and fetch byte ranges, returning ints.
 */
package com.melnolin.framework.net;

public interface HttpClient {

	boolean close();

	int post(String address, byte[] body, String contentType);

	int fetchRange(String url, long startPos, long endPos);
}
