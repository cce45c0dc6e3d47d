/*
 * Presents a list of objects held by native code as a read-only Java collection of NObject
 * wrappers. Single items come from getNative and are wrapped by NObject.fromHandle. Bulk reads use
 * getAllOutNative when supportsGetAllOut() is true, and otherwise getAllNative into a preallocated
 * NObjectArray. Each handle returned by native code carries a reference: it is either handed to a
 * wrapper or array, or released in a catch or finally block. indexOf compares handles natively,
 * one position at a time, through NObjectEquals.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public abstract class NObjectReadOnlyCollection<E extends NObject> extends NAbstractObjectReadOnlyCollection<E> {

	static final class TheItemsToArray<E extends NObject> implements NSimpleReadOnlyCollection.ItemsToArray {

		final Class<E> cls;
		final boolean isCache;

		public TheItemsToArray(Class<E> cls, boolean isCache) {
			this.cls = cls;
			this.isCache = isCache;
		}

		@Override
		public Object[] convert(Pointer arItems, int itemCount) {
			// The temporary array is disposed in the finally block even if getObjectArray throws.
			NObjectArray<E> items = new NObjectArray<E>(cls, arItems, itemCount, false, false, isCache);
			try {
				return items.getObjectArray();
			} finally {
				items.dispose();
			}
		}
	}

	static {
		// Binds the NObjectEquals native method when the class loads, so it is ready before
		// indexOf can call it.
		Native.register(NObjectReadOnlyCollection.class, NCore.NATIVE_LIBRARY);
	}

	private static native int NObjectEquals(HNObject handle, HNObject handle2, BooleanByReference rResult);

	protected NObjectReadOnlyCollection(Class<E> cls, NObject owner) {
		super(cls, owner);
	}

	@SuppressWarnings("resource")
	@Override
	protected final E getInternal(int index) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(getNative(NObject.toHandle(owner), index, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return NObject.<E>fromHandle(hValue, true, isCache(), cls);
		} catch (Throwable e) {
			// Wrapping failed, so no wrapper owns the reference from getNative, and it is released
			// here before rethrowing.
			NObject.unref(hValue);
			throw e;
		}
	}

	@Override
	protected final int getAllInternal(E[] a) {
		int count;
		if (supportsGetAllOut()) {
			PointerByReference rarhValues = new PointerByReference();
			IntByReference rValueCount = new IntByReference();
			NResult.check(getAllOutNative(NObject.toHandle(owner), rarhValues, rValueCount));
			Pointer arhValues = rarhValues.getValue();
			int valueCount = rValueCount.getValue();
			try {

				NObjectArray<E> values;
				values = new NObjectArray<E>(cls, arhValues, valueCount, true, true, isCache());
				// Once the array has taken over the handles, clearing these makes the outer
				// unrefArray do nothing; if the constructor throws, they stay set and the outer
				// finally releases them.
				arhValues = null;
				valueCount = 0;
				try {
					values.getObjectArray(a, values.length());
					count = values.length();
				} finally {
					values.dispose();
				}
			} finally {
				NObject.unrefArray(arhValues, valueCount);
			}
		} else {
			NObjectArray<E> values;
			// The native buffer is sized to the caller's array, and getAllNative returns how many
			// slots it filled; for example, a of length 10 holding 4 items copies 4 and returns 4.
			int count1 = a.length;
			values = new NObjectArray<E>(cls, count1, true, isCache());
			try {
				count = NResult.check(getAllNative(NObject.toHandle(owner), values, count1));
				values.getObjectArray(a, count);
			} finally {
				values.dispose();
			}
		}

		return count;
	}

	@Override
	protected final E[] getAllOutInternal() {
		@SuppressWarnings("unchecked")
		E[] objectArray;
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(getAllOutNative(NObject.toHandle(owner), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			NObjectArray<E> values;
			values = new NObjectArray<E>(cls, arhValues, valueCount, true, true, isCache());
			// This uses the same handoff as getAllInternal: the handles are released by the outer
			// finally only if the array was never built.
			arhValues = null;
			valueCount = 0;
			try {
				objectArray = values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NObject.unrefArray(arhValues, valueCount);
		}
		return objectArray;
	}

	@Override
	protected final NSimpleReadOnlyCollection.ItemsToArray getItemsToList() {
		return new TheItemsToArray<E>(cls, isCache());
	}

	protected boolean isCache() {
		return true;
	}

	@Override
	public final int indexOf(Object obj) {
		// Null and non-NObject arguments give -1 without any native call.
		return obj != null && (obj instanceof NObject) ? indexOf(((NObject) obj).getHandle()) : -1;
	}

	public int indexOf(HNObject handle) {

		int i = -1;
		final int c = size();
		final HNObject hOwner = NObject.toHandle(owner);
		final HNObjectByReference rhItem = new HNObjectByReference();
		final BooleanByReference rResult = new BooleanByReference();
		// This is a linear scan in which each fetched item reference is released on a match, on a
		// mismatch and on an exception.
		for (int ni = 0; ni < c; ni++) {
			NResult.check(getNative(hOwner, ni, rhItem));
			HNObject hItem;

			hItem = rhItem.getValue();
			boolean result;
			try {
				NResult.check(NObjectEquals(handle, hItem, rResult));
				result = rResult.getValue();
			} catch (Throwable e) {
				NObject.unref(hItem);
				throw e;
			}

			if (result) {
				NObject.unref(hItem);
				i = ni;
				break;
			}
			NObject.unref(hItem);
		}

		return i;
	}

	public E get(HNObject handle) {
		int i = indexOf(handle);
		// A match costs two native fetches of index i: one during the scan and one here.
		return i == -1 ? null : getInternal(i);
	}

	/**
	 * Called only when supportsGetAllOut() is false; it must write at most count handles into
	 * values and return the number written.
	 */
	protected abstract int getAllNative(HNObject hOwner, NObjectArray<E> values, int count);
}
