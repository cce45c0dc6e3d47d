// Stand-in for the SDK class com.pelnenor.lang.NNullPointerException (not in the first commit): an SDK error (code and extra information) as NullPointerException.
package com.pelnenor.lang;

public class NNullPointerException extends NullPointerException {
	public NNullPointerException(int code, String message, String extInfo, String stackTrace, Throwable cause) {
		super(message);
		if (cause != null) {
			initCause(cause);
		}
	}
}
