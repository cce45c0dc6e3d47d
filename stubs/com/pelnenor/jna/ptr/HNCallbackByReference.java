// Stand-in for the SDK class com.pelnenor.jna.ptr.HNCallbackByReference (not in the first commit): a by-reference HNCallback for native out-parameters.
package com.pelnenor.jna.ptr;

import com.pelnenor.jna.*;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByReference;

public class HNCallbackByReference extends ByReference {
	public HNCallbackByReference() {
		super(Pointer.SIZE);
	}

	public HNCallbackByReference(HNCallback value) {
		this();
		setValue(value);
	}

	public void setValue(HNCallback value) {
		getPointer().setPointer(0, value == null ? null : value.getPointer());
	}

	public HNCallback getValue() {
		Pointer p = getPointer().getPointer(0); return p == null ? HNCallback.NULL : new HNCallback(p);
	}
}
