// Stand-in for the SDK class com.pelnenor.lang.NError (not in the first commit): records the error of a Java callback for the native side.
package com.pelnenor.lang;

public final class NError {
	private NError() {
	}

	public static int setLast(Throwable th) {
		return NResult.setLastError(th);
	}
}
