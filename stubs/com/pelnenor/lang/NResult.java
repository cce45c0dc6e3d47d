// Stand-in for the SDK class com.pelnenor.lang.NResult (not in the first commit): checks native result codes. A negative code is a failure;
// the exception is the one recorded with setLastError on this thread, else one made by the error creators.
package com.pelnenor.lang;

import com.pelnenor.io.IOErrorCreator;
import com.pelnenor.net.NetErrorCreator;
import com.pelnenor.util.concurrent.ConcurrentUtilErrorCreator;

import java.io.IOException;

public final class NResult {
	private static final ThreadLocal<Throwable> lastError = new ThreadLocal<Throwable>();
	private static final ErrorCreator[] creators = {new IOErrorCreator(), new NetErrorCreator(),
			new ConcurrentUtilErrorCreator(), new RuntimeErrorCreator()};

	private NResult() {
	}

	private static boolean isFailed(int result) {
		return result < 0;
	}

	public static int setLastError(Throwable th) {
		lastError.set(th);
		if (th instanceof NotActivatedException) {
			return -200;
		} else if (th instanceof NullPointerException) {
			return -3;
		} else if (th instanceof OutOfMemoryError) {
			return -4;
		} else if (th instanceof UnsupportedOperationException) {
			return -5;
		} else if (th instanceof IllegalStateException) {
			return -7;
		} else if (th instanceof IndexOutOfBoundsException) {
			return -9;
		} else if (th instanceof IllegalArgumentException) {
			return -10;
		} else if (th instanceof IOException) {
			return -14;
		}
		return -1;
	}

	private static Throwable takeError(int result) {
		Throwable th = lastError.get();
		lastError.remove();
		if (th != null) {
			return th;
		}
		String message = "Native call failed with code " + result;
		for (ErrorCreator creator : creators) {
			th = creator.create(result, message, null, 0, null, null);
			if (th != null) {
				return th;
			}
		}
		return new PelnenorException(result, message, null, null);
	}

	public static int checkUnchecked(int result) {
		if (isFailed(result)) {
			Throwable th = takeError(result);
			if (th instanceof RuntimeException) {
				throw (RuntimeException) th;
			}
			if (th instanceof Error) {
				throw (Error) th;
			}
			lastError.set(th);
		}
		return result;
	}

	public static int checkIO(int result) throws IOException {
		if (isFailed(result)) {
			Throwable th = lastError.get();
			if (th instanceof IOException) {
				lastError.remove();
				throw (IOException) th;
			}
		}
		return result;
	}

	public static void checkAll(int result) {
		check(result);
	}

	public static int check(int result) {
		checkUnchecked(result);
		if (isFailed(result)) {
			Throwable th = takeError(result);
			throw new PelnenorException(result, th.getMessage(), null, th);
		}
		return result;
	}
}
