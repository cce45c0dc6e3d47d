// Stand-in for the SDK class com.pelnenor.lang.NOutOfMemoryError (not in the first commit): an SDK error (code and native stack trace) as OutOfMemoryError.
package com.pelnenor.lang;

public class NOutOfMemoryError extends OutOfMemoryError {
	public NOutOfMemoryError(int code, String message, String stackTrace, Throwable cause) {
		super(message);
		if (cause != null) {
			initCause(cause);
		}
	}
}
