/*
 * Adapts a native collection of arbitrary values to Java objects. Each operation calls a native
 * hook, supplied through a subclass, against the owner's handle, and checks the result code with
 * NResult.check. Reads unwrap NValue handles with NValue.toObject. Writes wrap the argument with
 * NValue.fromObject and dispose that temporary after the call. Bulk reads take a native-allocated
 * array when supportsGetAllOut() is true and a caller-sized ObjectArray otherwise, with
 * temporaries released in finally blocks.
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

public abstract class ObjectCollection extends NAbstractObjectCollection<Object> {

	protected ObjectCollection(NObject owner) {
		super(Object.class, owner);
	}

	/**
	 * Fetches one element as an NValue handle, converts it and disposes the wrapper. hValue is
	 * cleared right after fromHandle, so the outer unref runs only if wrapping threw.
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
	 * There are two ways to fill a. With getAllOut support, the native side allocates the array
	 * and count; once ObjectArray wraps them, the locals are zeroed so unrefArray only cleans up a
	 * failed constructor, and all values.length() items are copied. Otherwise a buffer of a.length
	 * slots is passed down and the count returned is copied. For example, a 10-slot array with 4
	 * stored items copies and returns 4.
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
	 * Uses the same ownership handoff as the getAllOut path above, but returns a new array sized
	 * by the native count instead of filling the caller's.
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

	/**
	 * The null check covers fromObject returning null. The temporary NValue is disposed whether
	 * the native set succeeds or throws.
	 */
	@Override
	protected final void setInternal(int index, Object value) {
		NValue item = NValue.fromObject(value);
		try {
			NResult.check(setNative(NObject.toHandle(owner), index, NObject.toHandle(item)));
		} finally {
			if (item != null) {
				item.dispose();
			}
		}
	}

	/**
	 * Returns the index the native add writes into rIndex.
	 */
	@Override
	protected final int addWithOutIndexInternal(Object value) {
		IntByReference rIndex = new IntByReference();
		NValue item = NValue.fromObject(value);
		try {
			NResult.check(addWithOutIndexNative(NObject.toHandle(owner), NObject.toHandle(item), rIndex));
			return rIndex.getValue();
		} finally {
			if (item != null) {
				item.dispose();
			}
		}
	}

	@Override
	protected final void addInternal(int index, Object value) {
		NValue item = NValue.fromObject(value);
		try {
			NResult.check(addNative(NObject.toHandle(owner), index, NObject.toHandle(item)));
		} finally {
			if (item != null) {
				item.dispose();
			}
		}
	}

	/**
	 * Returns the index the native remove writes into rIndex. The temporary NValue is disposed
	 * either way.
	 */
	@Override
	protected final int removeWithOutIndexInternal(Object value) {
		IntByReference rIndex = new IntByReference();
		NValue item = NValue.fromObject(value);
		try {
			NResult.check(removeWithOutIndexNative(NObject.toHandle(owner), NObject.toHandle(item), rIndex));
			return rIndex.getValue();
		} finally {
			if (item != null) {
				item.dispose();
			}
		}
	}

	/**
	 * Reuses the read-only collection's converter, so both classes turn raw item pointers into
	 * arrays the same way.
	 */
	@Override
	protected final NSimpleReadOnlyCollection.ItemsToArray getItemsToList() {
		return new ObjectReadOnlyCollection.TheItemsToArray();
	}

	/**
	 * Subclass hook that fills values with up to count handles and returns a result code.
	 * NResult.check passes that code on as the number of items stored.
	 */
	protected abstract int getAllNative(HNObject handle, ObjectArray values, int count);
}
