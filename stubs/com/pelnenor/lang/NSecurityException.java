// Stand-in for the SDK class com.pelnenor.lang.NSecurityException (not in the first commit): an SDK error (code and native stack trace) as SecurityException.
package com.pelnenor.lang;

public class NSecurityException extends SecurityException {
	public NSecurityException(int code, String message, String stackTrace, Throwable cause) {
		super(message);
		if (cause != null) {
			initCause(cause);
		}
	}
}
