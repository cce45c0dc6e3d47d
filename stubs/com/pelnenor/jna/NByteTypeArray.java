// Stand-in for the SDK class com.pelnenor.jna.NByteTypeArray (not in the first commit): a native array of NByteType values (1 bytes each).
package com.pelnenor.jna;

import com.pelnenor.lang.NByteType;

import java.lang.reflect.Constructor;

public final class NByteTypeArray extends NTypeArray<NByteType> {
	public NByteTypeArray(Class<?> cls, int length, Constructor<?> constructor) {
		super(1, cls, length, constructor);
	}

	public NByteTypeArray(Class<?> cls, NByteType[] values) {
		this(cls, values.length, null);
		setObjectArray(values);
	}

	@Override
	protected NByteType getElement(long offset) {
		return create(getByte(offset));
	}

	@Override
	protected void setElement(long offset, NByteType value) {
		setByte(offset, value.getValue());
	}
}
