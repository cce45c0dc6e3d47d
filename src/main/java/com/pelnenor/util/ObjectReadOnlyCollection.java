/*
 * Read-only counterpart of the object collection: it fetches one element or all elements of the
 * owner's native collection as NValue handles and turns them into plain Java objects. Bulk reads
 * pick a native-allocated array when supportsGetAllOut() is true and a caller-sized buffer
 * otherwise. Every path checks the native result code first and releases handles in finally
 * blocks.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NValue;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public abstract class ObjectReadOnlyCollection extends NAbstractObjectReadOnlyCollection<Object> {

	protected ObjectReadOnlyCollection(NObject owner) {
		super(Object.class, owner);
	}

	/**
	 * hValue is nulled once fromHandle succeeds, so the outer unref releases the handle only when
	 * wrapping threw. The NValue is disposed after conversion.
	 */
	@Override
	protected final Object getInternal(int index) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(getNative(NObject.toHandle(owner), index, rhValue));
		HNObject hValue = null;
		try {
			hValue = rhValue.getValue();
			NValue value = NObject.fromHandle(hValue, true, false, NValue.class);
			hValue = null;
			try {
				return NValue.toObject(value);
			} finally {
				if (value != null) {
					value.dispose();
				}
			}
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * With getAllOut support, the native count decides how many items land in a. Otherwise
	 * a.length items are requested and the returned count is copied and returned, for example 3 of
	 * 8 slots.
	 */
	@Override
	protected final int getAllInternal(Object[] a) {
		if (supportsGetAllOut()) {
			PointerByReference rarhValues = new PointerByReference();
			IntByReference rValueCount = new IntByReference();
			NResult.check(getAllOutNative(NObject.toHandle(owner), rarhValues, rValueCount));
			Pointer arhValues = rarhValues.getValue();
			int valueCount = rValueCount.getValue();
			try {
				ObjectArray values = new ObjectArray(arhValues, valueCount, true, true);
				arhValues = null; valueCount = 0;
				try {
					values.getObjectArray(a, values.length());
					return values.length();
				} finally {
					values.dispose();
				}
			} finally {
				NObject.unrefArray(arhValues, valueCount);
			}
		}

		int count = a.length;
		ObjectArray values = new ObjectArray(count);
		try {
			count = NResult.check(getAllNative(NObject.toHandle(owner), values, count));
			values.getObjectArray(a, count);
			return count;
		} finally {
			values.dispose();
		}
	}

	/**
	 * The locals are cleared once ObjectArray takes the native array, which leaves unrefArray to
	 * clean up only after a failed constructor.
	 */
	@Override
	protected final Object[] getAllOutInternal() {
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();
		NResult.check(getAllOutNative(NObject.toHandle(owner), rarhValues, rValueCount));
		Pointer arhValues = rarhValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			ObjectArray values = new ObjectArray(arhValues, valueCount, true, true);
			arhValues = null; valueCount = 0;
			try {
				return values.getObjectArray();
			} finally {
				values.dispose();
			}
		} finally {
			NObject.unrefArray(arhValues, valueCount);
		}
	}

	protected final NSimpleReadOnlyCollection.ItemsToArray getItemsToList() {
		return new TheItemsToArray();
	}

	protected abstract int getAllNative(HNObject handle, ObjectArray values, int count);

	/**
	 * Converts a raw item pointer array for NSimpleReadOnlyCollection. This ObjectArray is built
	 * with false, false, unlike the true, true used for getAllOut results, and it is disposed
	 * after copying.
	 */
	static final class TheItemsToArray implements NSimpleReadOnlyCollection.ItemsToArray {
		public TheItemsToArray() {
		}

		public Object[] convert(Pointer arItems, int itemCount) {
			ObjectArray items = new ObjectArray(arItems, itemCount, false, false);
			try {
				return items.getObjectArray();
			} finally {
				items.dispose();
			}
		}
	}
}
