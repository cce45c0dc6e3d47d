// Stand-in for the SDK class com.pelnenor.lang.NArithmeticException (not in the first commit): an SDK error (code and native stack trace) as ArithmeticException.
package com.pelnenor.lang;

public class NArithmeticException extends ArithmeticException {
	public NArithmeticException(int code, String message, String stackTrace, Throwable cause) {
		super(message);
		if (cause != null) {
			initCause(cause);
		}
	}
}
