// Stand-in for the SDK class com.pelnenor.jna.ptr.NativeSizeByReference (not in the first commit): a by-reference NativeSize for native out-parameters.
package com.pelnenor.jna.ptr;

import com.pelnenor.jna.*;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByReference;

public class NativeSizeByReference extends ByReference {
	public NativeSizeByReference() {
		super(NativeSize.SIZE);
	}

	public NativeSizeByReference(NativeSize value) {
		this();
		setValue(value);
	}

	public void setValue(NativeSize value) {
		if (NativeSize.SIZE == 8) getPointer().setLong(0, value.longValue()); else getPointer().setInt(0, value.intValue());
	}

	public NativeSize getValue() {
		return new NativeSize(NativeSize.SIZE == 8 ? getPointer().getLong(0) : getPointer().getInt(0) & 0xFFFFFFFFL);
	}
}
