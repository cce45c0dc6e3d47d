// Stand-in for the SDK class com.pelnenor.lang.NClassCastException (not in the first commit): an SDK error (code and native stack trace) as ClassCastException.
package com.pelnenor.lang;

public class NClassCastException extends ClassCastException {
	public NClassCastException(int code, String message, String stackTrace, Throwable cause) {
		super(message);
		if (cause != null) {
			initCause(cause);
		}
	}
}
