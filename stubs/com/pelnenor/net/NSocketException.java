// Stand-in for the SDK class com.pelnenor.net.NSocketException (not in the first commit): an SDK network error as SocketException.
package com.pelnenor.net;

import java.net.SocketException;

public class NSocketException extends SocketException {
	public NSocketException(int code, String message, String stackTrace, Throwable cause) {
		super(message);
		if (cause != null) {
			initCause(cause);
		}
	}
}
