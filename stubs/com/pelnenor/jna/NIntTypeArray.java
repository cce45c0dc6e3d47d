// Stand-in for the SDK class com.pelnenor.jna.NIntTypeArray (not in the first commit): a native array of NIntType values (4 bytes each).
package com.pelnenor.jna;

import com.pelnenor.lang.NIntType;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class NIntTypeArray extends NativeArray<NIntType> {
	private final Class<?> cls;
	private final Constructor<?> constructor;

	public NIntTypeArray(Class<?> cls, int length, Constructor<?> constructor) {
		super(4, length);
		this.cls = cls;
		this.constructor = constructor;
	}

	public NIntTypeArray(Class<?> cls, NIntType[] values) {
		this(cls, values.length, null);
		setObjectArray(values);
	}

	@Override
	protected NIntType[] newArray(int length) {
		return (NIntType[]) Array.newInstance(cls, length);
	}

	@Override
	protected NIntType getElement(long offset) {
		try {
			return (NIntType) constructor.newInstance(getInt(offset));
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		}
	}

	@Override
	protected void setElement(long offset, NIntType value) {
		setInt(offset, value.getValue());
	}
}
