// Stand-in for the SDK class com.pelnenor.jna.NativeArray (not in the first commit): a native array of fixed-size elements that
// converts to and from Java values. It either allocates its memory or wraps memory the native side gave;
// release() hands memory and elements over to the native side.
package com.pelnenor.jna;

import com.sun.jna.Native;
import com.sun.jna.Pointer;

public abstract class NativeArray<T> extends Pointer {
	private final int length;
	private final int elementSize;
	private boolean ownsPtr;
	private boolean freeElements;
	private boolean disposed;

	protected NativeArray(int elementSize, int length) {
		super(Native.malloc(Math.max(1L, (long) elementSize * length)));
		if (Pointer.nativeValue(this) == 0) {
			throw new OutOfMemoryError();
		}
		clear(Math.max(1L, (long) elementSize * length));
		this.elementSize = elementSize;
		this.length = length;
		this.ownsPtr = true;
		this.freeElements = true;
	}

	protected NativeArray(int elementSize, Pointer ptr, int length, boolean ownsPtr, boolean freeElements) {
		super(Pointer.nativeValue(ptr));
		this.elementSize = elementSize;
		this.length = length;
		this.ownsPtr = ownsPtr;
		this.freeElements = freeElements;
	}

	protected abstract T[] newArray(int length);

	protected abstract T getElement(long offset);

	protected abstract void setElement(long offset, T value);

	protected void freeElement(long offset) {
	}

	public final int length() {
		return length;
	}

	public final long size() {
		return (long) elementSize * length;
	}

	public final int getElementSize() {
		return elementSize;
	}

	public T[] getObjectArray() {
		return getObjectArray(newArray(length), length);
	}

	public T[] getObjectArray(T[] a, int count) {
		for (int i = 0; i < count; i++) {
			a[i] = getElement((long) i * elementSize);
		}
		afterGet(count);
		return a;
	}

	protected void afterGet(int count) {
	}

	/** Writes as many values as fit; returns how many values there are. */
	public int setObjectArray(T[] values) {
		int count = values == null ? 0 : Math.min(values.length, length);
		for (int i = 0; i < count; i++) {
			setElement((long) i * elementSize, values[i]);
		}
		return values == null ? 0 : values.length;
	}

	protected final void setFreeElements(boolean value) {
		freeElements = value;
	}

	public void release() {
		ownsPtr = false;
		freeElements = false;
	}

	public void dispose() {
		if (disposed) {
			return;
		}
		disposed = true;
		if (Pointer.nativeValue(this) == 0) {
			return;
		}
		if (freeElements) {
			for (int i = 0; i < length; i++) {
				freeElement((long) i * elementSize);
			}
		}
		if (ownsPtr) {
			Native.free(Pointer.nativeValue(this));
		}
	}
}
