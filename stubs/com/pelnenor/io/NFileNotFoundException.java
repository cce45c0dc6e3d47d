// Stand-in for the SDK class com.pelnenor.io.NFileNotFoundException (not in the first commit): an SDK I/O error as FileNotFoundException.
package com.pelnenor.io;

import java.io.FileNotFoundException;

public class NFileNotFoundException extends FileNotFoundException {
	public NFileNotFoundException(int code, String message, String source, String stackTrace, Throwable cause) {
		super(message);
		if (cause != null) {
			initCause(cause);
		}
	}
}
