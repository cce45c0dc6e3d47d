// Stand-in for the SDK class com.pelnenor.lang.NIndexOutOfBoundsException (not in the first commit): an SDK error (code and native stack trace) as IndexOutOfBoundsException.
package com.pelnenor.lang;

public class NIndexOutOfBoundsException extends IndexOutOfBoundsException {
	public NIndexOutOfBoundsException(int code, String message, String stackTrace, Throwable cause) {
		super(message);
		if (cause != null) {
			initCause(cause);
		}
	}
}
