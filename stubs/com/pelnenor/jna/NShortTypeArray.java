// Stand-in for the SDK class com.pelnenor.jna.NShortTypeArray (not in the first commit): a native array of NShortType values (2 bytes each).
package com.pelnenor.jna;

import com.pelnenor.lang.NShortType;

import java.lang.reflect.Constructor;

public final class NShortTypeArray extends NTypeArray<NShortType> {
	public NShortTypeArray(Class<?> cls, int length, Constructor<?> constructor) {
		super(2, cls, length, constructor);
	}

	public NShortTypeArray(Class<?> cls, NShortType[] values) {
		this(cls, values.length, null);
		setObjectArray(values);
	}

	@Override
	protected NShortType getElement(long offset) {
		return create(getShort(offset));
	}

	@Override
	protected void setElement(long offset, NShortType value) {
		setShort(offset, value.getValue());
	}
}
