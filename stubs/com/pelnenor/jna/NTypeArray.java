// Common part of the stand-in arrays of the SDK's wrapped number types (NByteTypeArray, NShortTypeArray,
// NIntTypeArray, NLongTypeArray): elements are made through the wrapper type's constructor.
package com.pelnenor.jna;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

abstract class NTypeArray<T> extends NativeArray<T> {
	private final Class<?> cls;
	private final Constructor<?> constructor;

	NTypeArray(int elementSize, Class<?> cls, int length, Constructor<?> constructor) {
		super(elementSize, length);
		this.cls = cls;
		this.constructor = constructor;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected T[] newArray(int length) {
		return (T[]) Array.newInstance(cls, length);
	}

	@SuppressWarnings("unchecked")
	protected T create(Object value) {
		try {
			return (T) constructor.newInstance(value);
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		}
	}
}
