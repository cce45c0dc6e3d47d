/*
 * Read-only string view of a native collection belonging to an owner object. Single reads copy a
 * native string into a Java String and free it. Bulk reads either take a native-allocated array or
 * fill a caller-sized StringArray. Subclasses supply the three native hooks at the end, and each
 * result code is checked with NResult.check before any output is read.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.StringArray;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public abstract class StringReadOnlyCollection  extends NSimpleReadOnlyCollection<String> {

	protected StringReadOnlyCollection(NObject owner) {
		super(String.class, owner);
	}

	/**
	 * Freeing in finally releases the native string even if conversion throws.
	 */
	@Override
	protected final String getInternal(int index) {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(getNative(NObject.toHandle(owner), index, rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * The native-allocated path zeroes its locals once StringArray owns the array, so
	 * freeStringArray runs only after a failed wrap. The fallback requests a.length slots and
	 * copies the count getAllNative returns.
	 */
	@Override
	protected final int getAllInternal(String[] a) {
		if (supportsGetAllOut()) {
			PointerByReference rarhValues = new PointerByReference();
			IntByReference rValueCount = new IntByReference();
			NResult.check(getAllOutNative(NObject.toHandle(owner), rarhValues, rValueCount));
			Pointer arhValues = rarhValues.getValue();
			int valueCount = rValueCount.getValue();
			try {
				StringArray values = new StringArray(arhValues, valueCount, true, true);
				arhValues = null; valueCount = 0;
				try {
					values.getObjectArray(a, values.length());
					return values.length();
				} finally {
					values.dispose();
				}
			} finally {
				NTypes.freeStringArray(arhValues, valueCount);
			}
		}

		int count = a.length;
		StringArray values = new StringArray(count);
		try {
			count = NResult.check(getAllNative(NObject.toHandle(owner), values, count));
			values.getObjectArray(a, count);
			return count;
		} finally {
			values.dispose();
		}
	}

	/**
	 * Returns a fresh array sized by the native count, with the same ownership handoff as the
	 * getAllOut path above.
	 */
	@Override
	protected final String[] getAllOutInternal() {
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(getAllOutNative(NObject.toHandle(owner), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			StringArray values = new StringArray(arhValues, valueCount, true, true);
			arhValues = null; valueCount = 0;
			try {
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NTypes.freeStringArray(arhValues, valueCount);
		}
	}

	@Override
	protected final ItemsToArray getItemsToList() {
		return new TheItemsToArray();
	}

	protected abstract int getNative(HNObject handle, int index, HNStringByReference rhValue);
	protected abstract int getAllNative(HNObject handle, StringArray values, int count);
	protected abstract int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	/**
	 * Converts a raw pointer array into an array for NSimpleReadOnlyCollection. The StringArray is
	 * built with false, false, unlike getAllOut results, and is disposed after copying.
	 */
	static final class TheItemsToArray implements ItemsToArray {
		public TheItemsToArray() {
		}

		public Object[] convert(Pointer arItems, int itemCount) {
			StringArray items = new StringArray(arItems, itemCount, false, false);
			try {
				return items.getObjectArray();
			} finally {
				items.dispose();
			}
		}
	}
}
