/*
 * Turns an exception into display text, unwrapping an AggregateExecutionException to its first
 * cause and falling back to toString when there is no message.
 */
package com.pelnenor.samples.util;

import com.pelnenor.util.concurrent.AggregateExecutionException;

import java.util.List;

public final class ExceptionUtils {

	public static String getMessage(Throwable ex) {
		if (ex == null) {
			throw new NullPointerException("exception");
		}
		String message = null;
		if (ex instanceof AggregateExecutionException) {
			List<Throwable> causes = ((AggregateExecutionException) ex).getCauses();
			// An aggregate with no causes skips this block, so the method returns null.
			if (causes.size() > 0) {
				ex = causes.get(0);
				message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
			}
		} else {
			message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
		}
		return message;
	}
}
