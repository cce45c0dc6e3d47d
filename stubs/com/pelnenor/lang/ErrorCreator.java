// Stand-in for the SDK class com.pelnenor.lang.ErrorCreator (not in the first commit): turns a native error code into a Java exception.
package com.pelnenor.lang;

import java.util.Collection;

public abstract class ErrorCreator {
	protected abstract Throwable create(int code, String message, String extInfo, int extInfoType, String stackTrace,
			Collection<? extends Throwable> innerExceptions);
}
