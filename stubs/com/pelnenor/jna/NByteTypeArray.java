// Stand-in for the SDK class com.pelnenor.jna.NByteTypeArray (not in the first commit): a native array of NByteType values (1 bytes each).
package com.pelnenor.jna;

import com.pelnenor.lang.NByteType;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class NByteTypeArray extends NativeArray<NByteType> {
	private final Class<?> cls;
	private final Constructor<?> constructor;

	public NByteTypeArray(Class<?> cls, int length, Constructor<?> constructor) {
		super(1, length);
		this.cls = cls;
		this.constructor = constructor;
	}

	public NByteTypeArray(Class<?> cls, NByteType[] values) {
		this(cls, values.length, null);
		setObjectArray(values);
	}

	@Override
	protected NByteType[] newArray(int length) {
		return (NByteType[]) Array.newInstance(cls, length);
	}

	@Override
	protected NByteType getElement(long offset) {
		try {
			return (NByteType) constructor.newInstance(getByte(offset));
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		}
	}

	@Override
	protected void setElement(long offset, NByteType value) {
		setByte(offset, value.getValue());
	}
}
