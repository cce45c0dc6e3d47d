// Stand-in for the SDK class com.pelnenor.jna.NShortTypeArray (not in the first commit): a native array of NShortType values (2 bytes each).
package com.pelnenor.jna;

import com.pelnenor.lang.NShortType;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class NShortTypeArray extends NativeArray<NShortType> {
	private final Class<?> cls;
	private final Constructor<?> constructor;

	public NShortTypeArray(Class<?> cls, int length, Constructor<?> constructor) {
		super(2, length);
		this.cls = cls;
		this.constructor = constructor;
	}

	public NShortTypeArray(Class<?> cls, NShortType[] values) {
		this(cls, values.length, null);
		setObjectArray(values);
	}

	@Override
	protected NShortType[] newArray(int length) {
		return (NShortType[]) Array.newInstance(cls, length);
	}

	@Override
	protected NShortType getElement(long offset) {
		try {
			return (NShortType) constructor.newInstance(getShort(offset));
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		}
	}

	@Override
	protected void setElement(long offset, NShortType value) {
		setShort(offset, value.getValue());
	}
}
