/*
 * Presents a native list of enum values held by owner as a typed Java collection. Its reads and
 * writes go through abstract native hooks that a subclass supplies. Constants cross the boundary
 * as getValue() integers, and integers coming back become constants through the static method that
 * NTypeMap.getEnumGetMethod finds for cls, looked up once and cached. Every hook's status code
 * passes through NResult.check before its out-parameters are trusted. The logic matches
 * NEnumArrayCollection without a baseIndex, and raw item buffers are converted by
 * NEnumReadOnlyCollection's converter.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NEnumArray;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class NEnumCollection<E extends Enum<E> & NEnum> extends NSimpleCollection<E> {

	protected NEnumCollection(Class<E> cls, NObject owner) {
		super(cls, owner);
	}

	private Method getMethod;
	private boolean getMethodObtained;

	/**
	 * Caching with a flag means a null lookup is remembered as well and is not repeated.
	 */
	private final Method getGetMethod() {
		if (!getMethodObtained) {
			getMethod = NTypeMap.getEnumGetMethod(cls);
			getMethodObtained = true;
		}
		return getMethod;
	}

	@Override
	protected boolean supportsGetAll() {
		return true;
	}

	@Override
	protected final E getInternal(int index) {
		IntByReference rValue = new IntByReference();
		NResult.check(getNative(NObject.toHandle(owner), index, rValue));
		try {
			// Reflection errors, and exceptions from the lookup method itself, are wrapped in
			// RuntimeException so callers see only unchecked exceptions.
			return cls.cast(getGetMethod().invoke(null, rValue.getValue()));
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected final int getAllInternal(E[] a) {
		int count;
		// When native allocation is supported, the library decides the length and every returned
		// element is copied into a. The count is then values.length(), whatever a.length is.
		if (supportsGetAllOut()) {
			PointerByReference rarValues = new PointerByReference();
			IntByReference rValueCount = new IntByReference();
			NResult.check(getAllOutNative(NObject.toHandle(owner), rarValues, rValueCount));
			Pointer arValues = rarValues.getValue();
			int valueCount = rValueCount.getValue();
			try {
				NEnumArray<E> values = new NEnumArray<E>(cls, arValues, valueCount, true);
				// Nulling the pointer after the wrap means the finally frees the raw buffer only
				// if NEnumArray's constructor failed; otherwise it passes null.
				arValues = null;
				try {
					values.getObjectArray(a, values.length());
					count = values.length();
				} finally {
					values.dispose();
				}
			} finally {
				NCore.free(arValues);
			}
		} else {
			// Here the caller's array sets the capacity. For example, a of length 8 with a native
			// return of 3 copies three constants and yields 3.
			int count2 = a.length;
			NEnumArray<E> values = new NEnumArray<E>(cls, count2, getGetMethod());
			try {
				// NResult.check returns the native result when it passes, and that result is used
				// as the filled count.
				count = NResult.check(getAllNative(NObject.toHandle(owner), values, count2));
				values.getObjectArray(a, count);
			} finally {
				values.dispose();
			}
		}
		return count;
	}

	@Override
	protected final E[] getAllOutInternal() {
		PointerByReference rarValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(getAllOutNative(NObject.toHandle(owner), rarValues, rValueCount));
		Pointer arValues = rarValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			NEnumArray<E> values = new NEnumArray<E>(cls, arValues, valueCount, true);
			arValues = null;
			try {
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NCore.free(arValues);
		}
	}

	@Override
	protected final void setInternal(int index, E value) {
		// The null check comes before value.getValue(), so the error names the parameter instead
		// of failing in the call.
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(setNative(NObject.toHandle(owner), index, value.getValue()));
	}

	@Override
	protected final void addPlainInternal(E value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(addNative(NObject.toHandle(owner), value.getValue()));
	}

	@Override
	protected final int addWithOutIndexInternal(E value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		IntByReference rIndex = new IntByReference();
		NResult.check(addWithOutIndexNative(NObject.toHandle(owner), value.getValue(), rIndex));
		// This is the position native code reports for the appended value.
		return rIndex.getValue();
	}

	@Override
	protected final void addInternal(int index, E value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(addNative(NObject.toHandle(owner), index, value.getValue()));
	}

	@Override
	protected final int removeWithOutIndexInternal(E value) {
		IntByReference rIndex = new IntByReference();
		NResult.check(removeWithOutIndexNative(NObject.toHandle(owner), value.getValue(), rIndex));
		// The index is read from the out-parameter after the native removal call succeeds.
		return rIndex.getValue();
	}

	@Override
	protected final NSimpleReadOnlyCollection.ItemsToArray getItemsToList() {
		// The read-only class's converter is reused, so raw item buffers become constants the same
		// way in both collection kinds.
		return new NEnumReadOnlyCollection.TheItemsToArray<E>(cls);
	}

	/**
	 * The hooks report status as an int checked by NResult.check; values travel as getValue()
	 * integers, and outputs come back through the by-reference parameters.
	 */
	protected abstract int getNative(HNObject handle, int index, IntByReference value);

	protected abstract int setNative(HNObject handle, int index, int value);

	protected abstract int getAllNative(HNObject handle, NEnumArray<E> values, int count);

	protected abstract int addNative(HNObject handle, int value);

	protected abstract int addNative(HNObject handle, int index, int value);

	protected abstract int removeWithOutIndexNative(HNObject handle, int value, IntByReference index);

	protected abstract int addWithOutIndexNative(HNObject handle, int value, IntByReference rIndex);

	/**
	 * The native side fills the references with a buffer it allocated and that buffer's length.
	 */
	protected abstract int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);

}
