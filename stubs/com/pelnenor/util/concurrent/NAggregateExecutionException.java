// Stand-in for the SDK class com.pelnenor.util.concurrent.NAggregateExecutionException (not in the first commit): an SDK error made of several errors.
package com.pelnenor.util.concurrent;

public class NAggregateExecutionException extends AggregateExecutionException {
	public NAggregateExecutionException(int code, String message, String stackTrace, Iterable<? extends Throwable> innerExceptions) {
		super(message, innerExceptions);
	}
}
