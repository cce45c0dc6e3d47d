// Stand-in for the SDK class com.pelnenor.jna.PointerArray (not in the first commit): a native array of pointers.
package com.pelnenor.jna;

import com.sun.jna.Pointer;

public final class PointerArray extends NativeArray<Pointer> {
	public PointerArray(int length) {
		super(Pointer.SIZE, length);
	}

	public PointerArray(Pointer[] values) {
		this(values.length);
		setObjectArray(values);
	}

	@Override
	protected Pointer[] newArray(int length) {
		return new Pointer[length];
	}

	@Override
	protected Pointer getElement(long offset) {
		return getPointer(offset);
	}

	@Override
	protected void setElement(long offset, Pointer value) {
		setPointer(offset, value);
	}
}
