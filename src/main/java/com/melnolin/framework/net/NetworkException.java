/*
 * Unchecked error raised when network setup is incomplete, such as a missing sensor.
 */
package com.melnolin.framework.net;

public class NetworkException extends RuntimeException {

	public NetworkException() {
		super();
	}

	public NetworkException(String message) {
		super(message);
	}
}
