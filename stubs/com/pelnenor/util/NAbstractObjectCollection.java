// Stand-in for the SDK class com.pelnenor.util.NAbstractObjectCollection (not in the first commit): base of the
// modifiable collections whose elements are native object handles.
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NObject;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public abstract class NAbstractObjectCollection<E> extends NSimpleCollection<E> {
	protected NAbstractObjectCollection(Class<E> cls, NObject owner) {
		super(cls, owner);
	}

	protected abstract int getNative(HNObject handle, int index, HNObjectByReference rhValue);

	protected abstract int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	protected abstract int setNative(HNObject handle, int index, HNObject hValue);

	protected abstract int addNative(HNObject handle, int index, HNObject hValue);

	protected abstract int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex);

	protected abstract int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex);

	/** Appends at the end. */
	@Override
	protected void addPlainInternal(E item) {
		addInternal(size(), item);
	}
}
