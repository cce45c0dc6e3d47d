// Stand-in for the SDK class com.pelnenor.io.NEOFException (not in the first commit): an SDK I/O error as EOFException.
package com.pelnenor.io;

import java.io.EOFException;

public class NEOFException extends EOFException {
	public NEOFException(int code, String message, String stackTrace, Throwable cause) {
		super(message);
		if (cause != null) {
			initCause(cause);
		}
	}
}
