// Stand-in for the SDK class com.pelnenor.jna.ptr.CharByReference (not in the first commit): a by-reference char for native out-parameters.
package com.pelnenor.jna.ptr;

import com.pelnenor.jna.*;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByReference;

public class CharByReference extends ByReference {
	public CharByReference() {
		super(Native.WCHAR_SIZE);
	}

	public CharByReference(char value) {
		this();
		setValue(value);
	}

	public void setValue(char value) {
		if (Native.WCHAR_SIZE == 2) getPointer().setChar(0, value); else getPointer().setInt(0, value);
	}

	public char getValue() {
		return Native.WCHAR_SIZE == 2 ? getPointer().getChar(0) : (char) getPointer().getInt(0);
	}
}
