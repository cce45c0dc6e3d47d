// Stand-in for the SDK class com.pelnenor.io.NIOException (not in the first commit): an SDK I/O error as IOException.
package com.pelnenor.io;

import java.io.IOException;

public class NIOException extends IOException {
	public NIOException(int code, String message, String source, String stackTrace, Throwable cause) {
		super(message);
		if (cause != null) {
			initCause(cause);
		}
	}
}
