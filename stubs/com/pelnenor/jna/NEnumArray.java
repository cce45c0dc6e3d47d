// Stand-in for the SDK class com.pelnenor.jna.NEnumArray (not in the first commit): a native array of enum values (32-bit each).
package com.pelnenor.jna;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Pointer;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class NEnumArray<E extends Enum<E> & NEnum> extends NativeArray<E> {
	private final Class<E> cls;
	private final Method getMethod;

	public NEnumArray(Class<E> cls, int length, Method getMethod) {
		super(4, length);
		this.cls = cls;
		this.getMethod = getMethod;
	}

	public NEnumArray(Class<E> cls, E[] values, Method getMethod) {
		this(cls, values.length, getMethod);
		setObjectArray(values);
	}

	public NEnumArray(Class<E> cls, Pointer ptr, int length, boolean ownsPtr) {
		super(4, ptr, length, ownsPtr, false);
		this.cls = cls;
		this.getMethod = NTypeMap.getEnumGetMethod(cls);
	}

	public NEnumArray(Class<E> cls, Pointer ptr, int length) {
		this(cls, ptr, length, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected E[] newArray(int length) {
		return (E[]) Array.newInstance(cls, length);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected E getElement(long offset) {
		try {
			return (E) getMethod.invoke(null, getInt(offset));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		}
	}

	@Override
	protected void setElement(long offset, E value) {
		setInt(offset, value.getValue());
	}
}
