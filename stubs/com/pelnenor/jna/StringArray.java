// Stand-in for the SDK class com.pelnenor.jna.StringArray (not in the first commit): a native array of string handles.
package com.pelnenor.jna;

import com.pelnenor.lang.NTypes;
import com.sun.jna.Pointer;

public final class StringArray extends NativeArray<String> {
	public StringArray(int length) {
		super(Pointer.SIZE, length);
	}

	public StringArray(String[] values) {
		this(values.length);
		setObjectArray(values);
	}

	public StringArray(Pointer ptr, int length, boolean ownsPtr, boolean freeElements) {
		super(Pointer.SIZE, ptr, length, ownsPtr, freeElements);
	}

	@Override
	protected String[] newArray(int length) {
		return new String[length];
	}

	@Override
	protected String getElement(long offset) {
		Pointer p = getPointer(offset);
		return p == null ? null : NTypes.toString(new HNString(p));
	}

	@Override
	protected void setElement(long offset, String value) {
		freeElement(offset);
		HNString h = NTypes.toNativeString(value);
		setPointer(offset, h == null ? null : h.getPointer());
	}

	@Override
	protected void freeElement(long offset) {
		Pointer p = getPointer(offset);
		if (p != null) {
			NTypes.free(new HNString(p));
			setPointer(offset, null);
		}
	}
}
