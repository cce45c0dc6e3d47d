// Stand-in for the SDK class com.pelnenor.util.concurrent.NCancellationException (not in the first commit): an SDK error as CancellationException.
package com.pelnenor.util.concurrent;

import java.util.concurrent.CancellationException;

public class NCancellationException extends CancellationException {
	public NCancellationException(int code, String message, String stackTrace, Throwable cause) {
		super(message);
		if (cause != null) {
			initCause(cause);
		}
	}
}
