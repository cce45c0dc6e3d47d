/*
 * Exposes one row of a native array-of-arrays of enum values, picked by baseIndex, as a typed
 * collection. Every access goes through abstract native hooks that a subclass binds. Writes pass
 * each constant's getValue() integer to native code. Reads get integers back and turn them into
 * constants through the static lookup method that NTypeMap.getEnumGetMethod finds for cls, which
 * is cached in getMethod. Each hook returns a status code that NResult.check validates before any
 * out-parameter is read. Bulk reads either take a buffer that native code allocates or fill a
 * caller-sized NEnumArray, depending on supportsGetAllOut().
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

public abstract class NEnumArrayCollection<E extends Enum<E> & NEnum, EBase> extends NAbstractArrayCollection<E, EBase> {

	protected NEnumArrayCollection(Class<E> cls, NObject owner, NAbstractCollection<EBase> baseCollection) {
		super(cls, owner, baseCollection);
	}

	private Method getMethod;
	private boolean getMethodObtained;

	/**
	 * The separate flag also caches a null lookup result, so NTypeMap is asked at most once per
	 * instance.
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
	protected final E getInternal(int baseIndex, int index) {
		IntByReference rValue = new IntByReference();
		NResult.check(getNative(NObject.toHandle(owner), baseIndex, index, rValue));
		try {
			// The raw integer goes to the static lookup method with a null receiver. An access
			// failure, or an exception thrown inside that method, is rethrown wrapped in an
			// unchecked RuntimeException.
			return cls.cast(getGetMethod().invoke(null, rValue.getValue()));
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected final int getAllInternal(int baseIndex, E[] a) {
		int count;
		// On the native-allocated path the library reports a buffer and its length, and the whole
		// buffer is copied into a. The returned count is therefore the native length, not
		// a.length.
		if (supportsGetAllOut()) {
			PointerByReference rarValues = new PointerByReference();
			IntByReference rValueCount = new IntByReference();
			NResult.check(getAllOutNative(NObject.toHandle(owner), baseIndex, rarValues, rValueCount));
			Pointer arValues = rarValues.getValue();
			int valueCount = rValueCount.getValue();
			try {
				NEnumArray<E> values = new NEnumArray<E>(cls, arValues, valueCount, true);
				// Once NEnumArray has been built, the pointer is cleared. The outer finally hands
				// the real pointer to NCore.free only if the constructor threw; otherwise it
				// passes null.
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
			// On the caller-sized path, native code gets a.length as the capacity, and its checked
			// return value is the count copied back. For example, with a.length 10 and a return of
			// 4, four constants land in a and 4 is returned.
			int count2 = a.length;
			// The lookup method is passed in so the array itself can turn the raw integers into
			// constants.
			NEnumArray<E> values = new NEnumArray<E>(cls, count2, getGetMethod());
			try {
				count = NResult.check(getAllNative(NObject.toHandle(owner), baseIndex, values, count2));
				values.getObjectArray(a, count);
			} finally {
				values.dispose();
			}
		}
		return count;
	}

	@Override
	protected final E[] getAllOutInternal(int baseIndex) {
		PointerByReference rarValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(getAllOutNative(NObject.toHandle(owner), baseIndex, rarValues, rValueCount));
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
	protected final void setInternal(int baseIndex, int index, E value) {
		// Null is rejected before getValue() is called, so the NullPointerException names the
		// parameter.
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(setNative(NObject.toHandle(owner), baseIndex, index, value.getValue()));
	}

	@Override
	protected final void addPlainInternal(int baseIndex, E value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(addNative(NObject.toHandle(owner), baseIndex, value.getValue()));
	}

	@Override
	protected final int addWithOutIndexInternal(int baseIndex, E value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		// The native side writes the position it gave the new value here.
		IntByReference rIndex = new IntByReference();
		NResult.check(addWithOutIndexNative(NObject.toHandle(owner), baseIndex, value.getValue(), rIndex));
		return rIndex.getValue();
	}

	@Override
	protected final void addInternal(int baseIndex, int index, E value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(addNative(NObject.toHandle(owner), baseIndex, index, value.getValue()));
	}

	@Override
	protected final int removeWithOutIndexInternal(int baseIndex, E value) {
		IntByReference rIndex = new IntByReference();
		// Returns whatever index the native side wrote into rIndex while removing value.
		NResult.check(removeWithOutIndexNative(NObject.toHandle(owner), baseIndex, value.getValue(), rIndex));
		return rIndex.getValue();
	}

	/**
	 * Each hook returns a status code for NResult.check, hands results back through its
	 * by-reference parameters, and carries enum values as their getValue() integers.
	 */
	protected abstract int getNative(HNObject handle, int baseIndex, int index, IntByReference value);

	protected abstract int setNative(HNObject handle, int baseIndex, int index, int value);

	/**
	 * values is sized to count, and the return value is taken as the number of slots filled.
	 */
	protected abstract int getAllNative(HNObject handle, int baseIndex, NEnumArray<E> values, int count);

	protected abstract int addNative(HNObject handle, int baseIndex, int value);

	protected abstract int addNative(HNObject handle, int baseIndex, int index, int value);

	protected abstract int removeWithOutIndexNative(HNObject handle, int baseIndex, int value, IntByReference index);

	/**
	 * Native code stores a buffer it allocated, plus that buffer's element count, in the two
	 * references.
	 */
	protected abstract int getAllOutNative(HNObject handle, int baseIndex, PointerByReference rarValues, IntByReference rValueCount);

	protected abstract int addWithOutIndexNative(HNObject handle, int baseIndex, int value, IntByReference rIndex);

}
