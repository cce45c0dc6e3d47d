/*
 * Maps a native error code to a matching IOException subclass and keeps only the first inner
 * exception as the cause. Any code not listed gives null.
 */
package com.pelnenor.io;

import com.pelnenor.lang.ErrorCreator;

import java.io.IOException;
import java.util.Collection;

public final class IOErrorCreator extends ErrorCreator {

	@Override
	protected Throwable create(int code, String message, String source, int osErrorCode, String stackTrace, Collection<? extends Throwable> innerExceptions) {
		Throwable inner = (innerExceptions == null || innerExceptions.size() == 0) ? null : innerExceptions.iterator().next();
		IOException ex;
		switch (code) {
		case -23:
		case -22:
		case -21:
		case -20:
		case -19:
			ex = new NFileNotFoundException(code, message, source, stackTrace, inner);
			break;
		case -29:
		case -14:
			ex = new NIOException(code, message, source, stackTrace, inner);
			break;
		case -15:
			// The end-of-file exception is built without the source argument.
			ex = new NEOFException(code, message, stackTrace, inner);
			break;
		default:
			ex = null;
		}
		return ex;
	}

}
