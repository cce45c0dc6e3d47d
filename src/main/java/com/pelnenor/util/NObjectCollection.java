/*
 * Presents a native list of object handles held by owner as a typed collection of NObject
 * wrappers. Reads turn each returned handle into a wrapper through NObject.fromHandle or
 * NObjectArray, honouring isCache(). If wrapping fails, the handle is released with NObject.unref.
 * Writes pass NObject.toHandle of each element to native hooks whose status codes NResult.check
 * validates. Lookup by handle scans every item and compares it natively through NObjectEquals, a
 * JNA direct-mapped function registered from NCore.NATIVE_LIBRARY when the class loads.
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

public abstract class NObjectCollection<E extends NObject> extends NAbstractObjectCollection<E> {

	static {
		// JNA direct mapping binds the native methods declared here, such as NObjectEquals, when
		// the class is first loaded.
		Native.register(NObjectCollection.class, NCore.NATIVE_LIBRARY);
	}

	protected NObjectCollection(Class<E> cls, NObject owner) {
		super(cls, owner);
	}

	@Override
	protected final E getInternal(int index) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(getNative(NObject.toHandle(owner), index, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// If the wrapper cannot be built, the handle just obtained is released before the
			// error propagates, so the reference taken from native code is not left held.
			return NObject.fromHandle(hValue, true, isCache(), cls);
		} catch (Throwable e) {
			NObject.unref(hValue);
			throw e;
		}
	}

	@Override
	protected final int getAllInternal(E[] a) {
		int count;
		// On the native-allocated path, the library returns a buffer of handles and a count, and
		// every handle is wrapped and copied into a.
		if (supportsGetAllOut()) {
			PointerByReference rarhValues = new PointerByReference();
			IntByReference rValueCount = new IntByReference();
			NResult.check(getAllOutNative(NObject.toHandle(owner), rarhValues, rValueCount));
			Pointer arhValues = rarhValues.getValue();
			int valueCount = rValueCount.getValue();
			try {
				NObjectArray<E> values = new NObjectArray<E>(cls, arhValues, valueCount, true, true, isCache());
				// Zeroing both locals after the wrap makes the finally call unrefArray with null
				// and 0. The handles are released there only if NObjectArray's constructor threw.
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
			// Here a's length sets the capacity, and the native return is the number of handles
			// written. For example, with a.length 6 and a return of 2, two wrappers are copied and
			// 2 is returned.
			int count2 = a.length;
			NObjectArray<E> values = new NObjectArray<E>(cls, count2, true, isCache());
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
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(getAllOutNative(NObject.toHandle(owner), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			NObjectArray<E> values = new NObjectArray<E>(cls, arhValues, valueCount, true, true, isCache());
			// The same hand-off applies: once wrapped, the locals are cleared so unrefArray acts
			// only on a constructor failure.
			arhValues = null;
			valueCount = 0;
			try {
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NObject.unrefArray(arhValues, valueCount);
		}
	}

	@Override
	protected final void setInternal(int index, E value) {
		NResult.check(setNative(NObject.toHandle(owner), index, NObject.toHandle(value)));
	}

	@Override
	protected final int addWithOutIndexInternal(E value) {
		IntByReference rIndex = new IntByReference();
		NResult.check(addWithOutIndexNative(NObject.toHandle(owner), NObject.toHandle(value), rIndex));
		return rIndex.getValue();
	}

	@Override
	protected final void addInternal(int index, E value) {
		NResult.check(addNative(NObject.toHandle(owner), index, NObject.toHandle(value)));
	}

	@Override
	protected final int removeWithOutIndexInternal(E value) {
		IntByReference rIndex = new IntByReference();
		NResult.check(removeWithOutIndexNative(NObject.toHandle(owner), NObject.toHandle(value), rIndex));
		return rIndex.getValue();
	}

	@Override
	protected final NSimpleReadOnlyCollection.ItemsToArray getItemsToList() {
		// The converter receives isCache(), so buffer conversion follows the same caching choice
		// as single reads.
		return new NObjectReadOnlyCollection.TheItemsToArray<E>(cls, isCache());
	}

	/**
	 * Subclasses may override this to control whether wrappers are built with caching. It defaults
	 * to true.
	 */
	protected boolean isCache() {
		return true;
	}

	private static native int NObjectEquals(HNObject h1, HNObject h2, BooleanByReference rValue);

	protected abstract int getAllNative(HNObject handle, NObjectArray<E> values, int count);

	@Override
	public final int indexOf(Object obj) {
		// null and non-NObject arguments cannot match, so they return -1 without any native call.
		if (obj == null || !(obj instanceof NObject)) return -1;
		return indexOf(((NObject) obj).getHandle());
	}

	/**
	 * Linear scan: each item's handle is fetched with getNative and compared natively against
	 * handle. The first match's index is returned, and -1 is returned if none match.
	 */
	public int indexOf(HNObject handle) {
		int c = size();
		HNObject hOwner = NObject.toHandle(owner);
		HNObjectByReference rhItem = new HNObjectByReference();
		BooleanByReference rResult = new BooleanByReference();
		for (int i = 0; i < c; i++) {
			NResult.check(getNative(hOwner, i, rhItem));
			HNObject hItem = rhItem.getValue();
			try {
				NResult.check(NObjectEquals(handle, hItem, rResult));
				if (rResult.getValue()) {
					return i;
				}
			} finally {
				// Each fetched handle is released in a finally, including the one that matched, so
				// a scan of n items takes and releases n references.
				NObject.unref(hItem);
			}
		}
		return -1;
	}

	public E get(HNObject handle) {
		int index = indexOf(handle);
		// A found index leads to a second native fetch, this time wrapped as E. A handle that is
		// not found gives null.
		return index == -1 ? null : getInternal(index);
	}

}
