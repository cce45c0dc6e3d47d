// Stand-in for the SDK class com.pelnenor.jna.NLongTypeArray (not in the first commit): a native array of NLongType values (8 bytes each).
package com.pelnenor.jna;

import com.pelnenor.lang.NLongType;

import java.lang.reflect.Constructor;

public final class NLongTypeArray extends NTypeArray<NLongType> {
	public NLongTypeArray(Class<?> cls, int length, Constructor<?> constructor) {
		super(8, cls, length, constructor);
	}

	public NLongTypeArray(Class<?> cls, NLongType[] values) {
		this(cls, values.length, null);
		setObjectArray(values);
	}

	@Override
	protected NLongType getElement(long offset) {
		return create(getLong(offset));
	}

	@Override
	protected void setElement(long offset, NLongType value) {
		setLong(offset, value.getValue());
	}
}
