// Stand-in for the SDK class com.pelnenor.jna.NStructureArray (not in the first commit): a native array of SDK structures; each element is
// converted through a structure data class D.
package com.pelnenor.jna;

import com.sun.jna.Pointer;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings("unchecked")
public final class NStructureArray<T, D extends NStructure<?>> extends NativeArray<T> {
	private final Class<?> cls;
	private final Class<D> dataClass;
	private final Method disposeMethod;

	public NStructureArray(Class<?> cls, Class<D> dataClass, int length, boolean freeElements, Method disposeMethod) {
		super(sizeOf(dataClass), length);
		this.cls = cls;
		this.dataClass = dataClass;
		this.disposeMethod = disposeMethod;
		setFreeElements(freeElements && disposeMethod != null);
	}

	public NStructureArray(Class<?> cls, Class<D> dataClass, int length) {
		this(cls, dataClass, length, false, null);
	}

	public NStructureArray(Class<?> cls, Class<D> dataClass, T[] values, Method disposeMethod) {
		this(cls, dataClass, values.length, true, disposeMethod);
		setObjectArray(values);
	}

	public NStructureArray(Class<?> cls, Class<D> dataClass, T[] values) {
		this(cls, dataClass, values, null);
	}

	private static <D extends NStructure<?>> D newData(Class<D> dataClass) {
		try {
			return dataClass.newInstance();
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int sizeOf(Class<? extends NStructure<?>> dataClass) {
		NStructure<?> data = newData(dataClass);
		try {
			return (int) data.size();
		} finally {
			data.dispose();
		}
	}

	@Override
	protected T[] newArray(int length) {
		return (T[]) Array.newInstance(cls, length);
	}

	@Override
	protected T getElement(long offset) {
		D data = newData(dataClass);
		try {
			byte[] bytes = getByteArray(offset, getElementSize());
			data.write(0, bytes, 0, bytes.length);
			return (T) data.getObject();
		} finally {
			data.dispose();
		}
	}

	@Override
	protected void setElement(long offset, T value) {
		D data = newData(dataClass);
		try {
			((NStructure<T>) data).setObject(value);
			byte[] bytes = data.getByteArray(0, getElementSize());
			write(offset, bytes, 0, bytes.length);
		} finally {
			// The element now holds the content; only the copy's memory is freed.
			data.detachContent();
			data.dispose();
		}
	}

	@Override
	protected void freeElement(long offset) {
		try {
			disposeMethod.invoke(null, share(offset));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		}
	}
}
