// Stand-in for the SDK class com.pelnenor.lang.ExternalException (not in the first commit): an error reported by an outside library or device.
package com.pelnenor.lang;

public class ExternalException extends RuntimeException {
	public ExternalException(int code, int externalError, String message, String stackTrace, Throwable cause) {
		super(message + " (external error " + externalError + ")", cause);
	}

	public ExternalException(int code, int externalError, String message, Throwable cause) {
		this(code, externalError, message, null, cause);
	}

	public ExternalException(int externalError, String message) {
		this(-90, externalError, message, null, null);
	}
}
