// Stand-in for the SDK class com.pelnenor.lang.NUnsupportedOperationException (not in the first commit): an SDK error (code and native stack trace) as UnsupportedOperationException.
package com.pelnenor.lang;

public class NUnsupportedOperationException extends UnsupportedOperationException {
	public NUnsupportedOperationException(int code, String message, String stackTrace, Throwable cause) {
		super(message);
		if (cause != null) {
			initCause(cause);
		}
	}
}
