// Stand-in for the SDK class com.pelnenor.jna.NEnumSetArray (not in the first commit): a native array of flag enum sets (32-bit each).
package com.pelnenor.jna;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumSet;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class NEnumSetArray extends NativeArray<EnumSet> {
	private final Method getSetMethod;

	public NEnumSetArray(Class<?> cls, int length, Method getSetMethod) {
		super(4, length);
		this.getSetMethod = getSetMethod;
	}

	public NEnumSetArray(Class<?> cls, EnumSet[] values, Method getSetMethod) {
		this(cls, values.length, getSetMethod);
		setObjectArray(values);
	}

	@Override
	protected EnumSet[] newArray(int length) {
		return new EnumSet[length];
	}

	@Override
	protected EnumSet getElement(long offset) {
		try {
			return (EnumSet) getSetMethod.invoke(null, getInt(offset));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		}
	}

	@Override
	protected void setElement(long offset, EnumSet value) {
		int v = 0;
		for (Object e : value) {
			v |= ((NEnum) e).getValue();
		}
		setInt(offset, v);
	}
}
