// Stand-in for the SDK class com.pelnenor.lang.NAbstractDisposable (not in the first commit): base of the SDK's disposable wrappers.
package com.pelnenor.lang;

import java.io.Closeable;

public abstract class NAbstractDisposable implements Closeable {
	private volatile boolean disposed;

	protected abstract void dispose(boolean disposing);

	public final void dispose() {
		synchronized (this) {
			if (disposed) {
				return;
			}
			disposed = true;
		}
		dispose(true);
	}

	@Override
	public void close() {
		dispose();
	}

	public boolean isDisposed() {
		return disposed;
	}

	protected final void check() {
		if (isDisposed()) {
			throw new IllegalStateException("Object is disposed");
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			if (!disposed) {
				disposed = true;
				dispose(false);
			}
		} finally {
			super.finalize();
		}
	}
}
