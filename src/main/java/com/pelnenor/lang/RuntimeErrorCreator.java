/*
 * Maps a native error code to a Java exception, choosing the type from fixed groups of negative
 * codes and attaching the first inner exception as its cause.
 */
package com.pelnenor.lang;

import java.util.Collection;

final class RuntimeErrorCreator extends ErrorCreator {

	@Override
	protected Throwable create(int code, String message, String extInfo, int extInfoType, String stackTrace,
			Collection<? extends Throwable> innerExceptions) {
		// Only the first inner exception becomes the cause; the rest are dropped, and a null or
		// empty collection gives no cause.
		Throwable cause;
		if (innerExceptions != null && innerExceptions.size() != 0) {
			cause = innerExceptions.iterator().next();
		} else {
			cause = null;
		}
		Throwable e;
		// E.g. -9 gives NIndexOutOfBoundsException and -3 or -11 an NNullPointerException. Only
		// the external, link, argument and null-pointer groups receive extInfo, and only
		// ExternalException receives extInfoType.
		switch (code) {
		case -200:
			e = new NotActivatedException(code, message, stackTrace, cause);
			break;
		case -97:
		case -96:
		case -95:
		case -94:
		case -92:
		case -91:
		case -90:
			e = new ExternalException(code, extInfoType, message, stackTrace, cause);
			break;
		case -32:
		case -7:
			e = new NIllegalStateException(code, message, stackTrace, cause);
			break;
		case -28:
		case -27:
		case -26:
			e = new NUnsatisfiedLinkError(code, message, extInfo, stackTrace, cause);
			break;
		case -25:
		case -2:
		case -1:
			e = new NRuntimeException(code, message, stackTrace, cause);
			break;
		case -24:
			e = new NSecurityException(code, message, stackTrace, cause);
			break;
		case -18:
			e = new NClassCastException(code, message, stackTrace, cause);
			break;
		case -17:
		case -8:
			e = new NArithmeticException(code, message, stackTrace, cause);
			break;
		case -16:
		case -13:
		case -12:
		case -10:
			e = new NIllegalArgumentException(code, message, extInfo, stackTrace, cause);
			break;
		case -11:
		case -3:
			e = new NNullPointerException(code, message, extInfo, stackTrace, cause);
			break;
		case -9:
			e = new NIndexOutOfBoundsException(code, message, stackTrace, cause);
			break;
		case -6:
		case -5:
			e = new NUnsupportedOperationException(code, message, stackTrace, cause);
			break;
		case -4:
			e = new NOutOfMemoryError(code, message, stackTrace, cause);
			break;
		// Any code not listed, positive ones included, becomes the generic PelnenorException.
		default:
			e = new PelnenorException(code, message, stackTrace, cause);
		}
		return e;
	}

}
