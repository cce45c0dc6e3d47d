// Stand-in for the SDK class com.pelnenor.lang.NUnsatisfiedLinkError (not in the first commit): an SDK error (code and extra information) as UnsatisfiedLinkError.
package com.pelnenor.lang;

public class NUnsatisfiedLinkError extends UnsatisfiedLinkError {
	public NUnsatisfiedLinkError(int code, String message, String extInfo, String stackTrace, Throwable cause) {
		super(message);
		if (cause != null) {
			initCause(cause);
		}
	}
}
