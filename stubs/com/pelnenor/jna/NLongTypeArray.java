// Stand-in for the SDK class com.pelnenor.jna.NLongTypeArray (not in the first commit): a native array of NLongType values (8 bytes each).
package com.pelnenor.jna;

import com.pelnenor.lang.NLongType;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class NLongTypeArray extends NativeArray<NLongType> {
	private final Class<?> cls;
	private final Constructor<?> constructor;

	public NLongTypeArray(Class<?> cls, int length, Constructor<?> constructor) {
		super(8, length);
		this.cls = cls;
		this.constructor = constructor;
	}

	public NLongTypeArray(Class<?> cls, NLongType[] values) {
		this(cls, values.length, null);
		setObjectArray(values);
	}

	@Override
	protected NLongType[] newArray(int length) {
		return (NLongType[]) Array.newInstance(cls, length);
	}

	@Override
	protected NLongType getElement(long offset) {
		try {
			return (NLongType) constructor.newInstance(getLong(offset));
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		}
	}

	@Override
	protected void setElement(long offset, NLongType value) {
		setLong(offset, value.getValue());
	}
}
