// Stand-in for the SDK class com.pelnenor.jna.ptr.HNStringByReference (not in the first commit): a by-reference HNString for native out-parameters.
package com.pelnenor.jna.ptr;

import com.pelnenor.jna.*;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByReference;

public class HNStringByReference extends ByReference {
	public HNStringByReference() {
		super(Pointer.SIZE);
	}

	public HNStringByReference(HNString value) {
		this();
		setValue(value);
	}

	public void setValue(HNString value) {
		getPointer().setPointer(0, value == null ? null : value.getPointer());
	}

	public HNString getValue() {
		Pointer p = getPointer().getPointer(0); return p == null ? HNString.NULL : new HNString(p);
	}
}
