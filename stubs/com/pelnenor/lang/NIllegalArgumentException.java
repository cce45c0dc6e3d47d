// Stand-in for the SDK class com.pelnenor.lang.NIllegalArgumentException (not in the first commit): an SDK error (code and extra information) as IllegalArgumentException.
package com.pelnenor.lang;

public class NIllegalArgumentException extends IllegalArgumentException {
	public NIllegalArgumentException(int code, String message, String extInfo, String stackTrace, Throwable cause) {
		super(message);
		if (cause != null) {
			initCause(cause);
		}
	}
}
