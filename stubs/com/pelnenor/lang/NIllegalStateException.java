// Stand-in for the SDK class com.pelnenor.lang.NIllegalStateException (not in the first commit): an SDK error (code and native stack trace) as IllegalStateException.
package com.pelnenor.lang;

public class NIllegalStateException extends IllegalStateException {
	public NIllegalStateException(int code, String message, String stackTrace, Throwable cause) {
		super(message);
		if (cause != null) {
			initCause(cause);
		}
	}
}
