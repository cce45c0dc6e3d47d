// Stand-in for the SDK class com.pelnenor.util.concurrent.NTimeoutException (not in the first commit): an SDK error as TimeoutException.
package com.pelnenor.util.concurrent;

import java.util.concurrent.TimeoutException;

public class NTimeoutException extends TimeoutException {
	public NTimeoutException(int code, String message, String stackTrace, Throwable cause) {
		super(message);
		if (cause != null) {
			initCause(cause);
		}
	}
}
