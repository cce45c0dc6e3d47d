/*
 * Adapts a native collection of strings to Java. Reads turn native string handles into Java
 * Strings and free them. Writes wrap each String in an NStringWrapper, pass its handle to a native
 * hook and dispose the wrapper afterwards. Subclasses bind the abstract native methods at the end
 * to concrete functions that take the owner's handle, and NResult.check vets every result code
 * before outputs are read. Bulk reads use a native-allocated array when supportsGetAllOut() is
 * true and a caller-sized StringArray otherwise.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.StringArray;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public abstract class StringCollection extends NSimpleCollection<String> {

	protected StringCollection(NObject owner) {
		super(String.class, owner);
	}

	/**
	 * The native string is freed in finally, so it is released even when conversion throws.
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
	 * In the getAllOut path, StringArray takes over the native array, so arhValues and valueCount
	 * are zeroed and freeStringArray frees it only if the constructor threw; all values.length()
	 * strings go into a. The fallback asks for a.length strings and copies the count the native
	 * call reports, for example 2 for a 5-slot array when 2 are stored.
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
	 * Uses the same handoff as the getAllOut path above, and returns a new array sized by the
	 * native count.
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

	/**
	 * Each write wraps the String only for the call, and the wrapper is disposed whether the
	 * native call succeeds or throws.
	 */
	@Override
	protected final void setInternal(int index, String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(setNative(NObject.toHandle(owner), index, hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Uses the index-free addNative overload, and no position is reported back.
	 */
	@Override
	protected final void addPlainInternal(String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(addNative(NObject.toHandle(owner), hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Returns the position the native add writes into rIndex.
	 */
	@Override
	protected final int addWithOutIndexInternal(String value) {
		IntByReference rIndex = new IntByReference();
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(addWithOutIndexNative(NObject.toHandle(owner), hValue.getHandle(), rIndex));
			return rIndex.getValue();
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Uses the indexed addNative overload to insert at index.
	 */
	@Override
	protected final void addInternal(int index, String value) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(addNative(NObject.toHandle(owner), index, hValue.getHandle()));
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Returns the index the native remove writes into rIndex.
	 */
	@Override
	protected final int removeWithOutIndexInternal(String value) {
		IntByReference rIndex = new IntByReference();
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NResult.check(removeWithOutIndexNative(NObject.toHandle(owner), hValue.getHandle(), rIndex));
			return rIndex.getValue();
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * Shares StringReadOnlyCollection's converter for raw item arrays.
	 */
	@Override
	protected final NSimpleReadOnlyCollection.ItemsToArray getItemsToList() {
		return new StringReadOnlyCollection.TheItemsToArray();
	}

	/**
	 * Each hook returns a native result code. By-reference outputs are only read after
	 * NResult.check has vetted that code.
	 */
	protected abstract int getNative(HNObject handle, int index, HNStringByReference rhValue);
	protected abstract int getAllNative(HNObject handle, StringArray values, int count);
	protected abstract int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);
	protected abstract int setNative(HNObject handle, int index, HNString value);
	protected abstract int addNative(HNObject handle, HNString value);
	protected abstract int addNative(HNObject handle, int index, HNString value);
	protected abstract int addWithOutIndexNative(HNObject handle, HNString value, IntByReference rIndex);
	protected abstract int removeWithOutIndexNative(HNObject handle, HNString value, IntByReference rIndex);
}
