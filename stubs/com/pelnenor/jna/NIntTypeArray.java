// Stand-in for the SDK class com.pelnenor.jna.NIntTypeArray (not in the first commit): a native array of NIntType values (4 bytes each).
package com.pelnenor.jna;

import com.pelnenor.lang.NIntType;

import java.lang.reflect.Constructor;

public final class NIntTypeArray extends NTypeArray<NIntType> {
	public NIntTypeArray(Class<?> cls, int length, Constructor<?> constructor) {
		super(4, cls, length, constructor);
	}

	public NIntTypeArray(Class<?> cls, NIntType[] values) {
		this(cls, values.length, null);
		setObjectArray(values);
	}

	@Override
	protected NIntType getElement(long offset) {
		return create(getInt(offset));
	}

	@Override
	protected void setElement(long offset, NIntType value) {
		setInt(offset, value.getValue());
	}
}
