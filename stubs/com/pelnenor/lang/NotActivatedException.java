// Stand-in for the SDK class com.pelnenor.lang.NotActivatedException (not in the first commit): an SDK error (code and native stack trace) as RuntimeException.
package com.pelnenor.lang;

public class NotActivatedException extends RuntimeException {
	public NotActivatedException(int code, String message, String stackTrace, Throwable cause) {
		super(message);
		if (cause != null) {
			initCause(cause);
		}
	}
}
