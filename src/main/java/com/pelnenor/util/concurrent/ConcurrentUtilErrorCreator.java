/*
 * Turns an error code and its details into a concurrency exception: -34 gives a cancellation, -33
 * an aggregate and -30 a timeout, while any other code returns null.
 */
package com.pelnenor.util.concurrent;

import com.pelnenor.lang.ErrorCreator;

import java.util.ArrayList;
import java.util.Collection;

public class ConcurrentUtilErrorCreator extends ErrorCreator {

	@Override
	protected Throwable create(int code, String message, String fullMessage, int externalError, String stackTrace, Collection<? extends Throwable> innerExceptions) {
		// Cancellation and timeout keep only the first inner exception as their cause; a null or
		// empty collection gives a null cause.
		Throwable cause = innerExceptions != null && innerExceptions.size() != 0 ? innerExceptions.iterator().next() : null;
		Throwable ex = null;
		switch (code) {
		case -34:
			ex = new NCancellationException(code, message, stackTrace, cause);
			break;
		case -33:
			ex = new NAggregateExecutionException(code, message, stackTrace, innerExceptions == null ? new ArrayList<Throwable>() : innerExceptions);
			break;
		case -30:
			ex = new NTimeoutException(code, message, stackTrace, cause);
			break;
		}
		return ex;
	}

}
