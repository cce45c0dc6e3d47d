/*
 * Provides read-only, typed access to a native list of enum values held by owner through three
 * abstract native hooks: a single get, a caller-sized bulk get and a native-allocated bulk get.
 * Integers from native code become constants through the static lookup method that
 * NTypeMap.getEnumGetMethod returns for cls, cached after the first call. Each hook's status code
 * goes through NResult.check first. The nested converter turns a raw item buffer into an Object
 * array for the base class and for NEnumCollection.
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

public abstract class NEnumReadOnlyCollection<E extends Enum<E> & NEnum> extends NSimpleReadOnlyCollection<E> {

	/**
	 * Wraps a raw native buffer with the false flag, where the bulk reads below pass true, then
	 * copies the buffer into a fresh array. The wrapper is disposed in a finally, so it is
	 * released even if the copy throws.
	 */
	static final class TheItemsToArray<E extends Enum<E> & NEnum> implements ItemsToArray {

		final Class<E> cls;

		public TheItemsToArray(Class<E> cls) {
			this.cls = cls;
		}

		@Override
		public Object[] convert(Pointer arItems, int itemCount) {
			NEnumArray<E> items = new NEnumArray<E>(cls, arItems, itemCount, false);
			try {
				return items.getObjectArray();
			} finally {
				items.dispose();
			}
		}

	}

	protected NEnumReadOnlyCollection(Class<E> cls, NObject owner) {
		super(cls, owner);
	}

	private Method getMethod;
	private boolean getMethodObtained;

	/**
	 * getMethodObtained keeps a null result from triggering the lookup again.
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
			// Checked reflection exceptions are rethrown as RuntimeException, and cls.cast
			// guarantees the result is of type E.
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
		// If native allocation is available, the full native buffer is copied into a and its
		// length is returned.
		if (supportsGetAllOut()) {
			PointerByReference rarValues = new PointerByReference();
			IntByReference rValueCount = new IntByReference();
			NResult.check(getAllOutNative(NObject.toHandle(owner), rarValues, rValueCount));
			Pointer arValues = rarValues.getValue();
			int valueCount = rValueCount.getValue();
			try {
				NEnumArray<E> values = new NEnumArray<E>(cls, arValues, valueCount, true);
				// After the wrap the pointer is set to null, so the finally gives NCore.free the
				// buffer only when NEnumArray construction threw.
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
			// Otherwise native code fills a caller-sized array. For example, a.length 5 and a
			// checked return of 2 copy two constants and return 2.
			int count2 = a.length;
			NEnumArray<E> values = new NEnumArray<E>(cls, count2, getGetMethod());
			try {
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
			// The same hand-off applies here: the local pointer is nulled once it is wrapped, so
			// the finally frees it only on a constructor failure.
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
	protected final NSimpleReadOnlyCollection.ItemsToArray getItemsToList() {
		return new TheItemsToArray<E>(cls);
	}

	/**
	 * Each hook returns a status code for NResult.check and passes values as integers that the
	 * lookup method converts.
	 */
	protected abstract int getNative(HNObject handle, int index, IntByReference value);

	protected abstract int getAllNative(HNObject handle, NEnumArray<E> values, int count);

	protected abstract int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);

}
