/*
 * Unchecked error for a client scheme name that createClient does not support.
 */
package com.melnolin.framework.net;

public class UnknownSchemaException extends RuntimeException {

	public UnknownSchemaException() {
		super();
	}

	public UnknownSchemaException(String message) {
		super(message);
	}
}
