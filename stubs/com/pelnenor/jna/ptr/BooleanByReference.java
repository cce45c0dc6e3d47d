// Stand-in for the SDK class com.pelnenor.jna.ptr.BooleanByReference (not in the first commit): a by-reference boolean for native out-parameters.
package com.pelnenor.jna.ptr;

import com.pelnenor.jna.*;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByReference;

public class BooleanByReference extends ByReference {
	public BooleanByReference() {
		super(4);
	}

	public BooleanByReference(boolean value) {
		this();
		setValue(value);
	}

	public void setValue(boolean value) {
		getPointer().setInt(0, value ? 1 : 0);
	}

	public boolean getValue() {
		return getPointer().getInt(0) != 0;
	}
}
