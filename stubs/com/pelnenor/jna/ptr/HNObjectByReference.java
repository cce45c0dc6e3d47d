// Stand-in for the SDK class com.pelnenor.jna.ptr.HNObjectByReference (not in the first commit): a by-reference HNObject for native out-parameters.
package com.pelnenor.jna.ptr;

import com.pelnenor.jna.*;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByReference;

public class HNObjectByReference extends ByReference {
	public HNObjectByReference() {
		super(Pointer.SIZE);
	}

	public HNObjectByReference(HNObject value) {
		this();
		setValue(value);
	}

	public void setValue(HNObject value) {
		getPointer().setPointer(0, value == null ? null : value.getPointer());
	}

	public HNObject getValue() {
		Pointer p = getPointer().getPointer(0); return p == null ? HNObject.NULL : new HNObject(p);
	}
}
