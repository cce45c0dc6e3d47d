// Stand-in for the SDK class com.pelnenor.jna.HNString (not in the first commit): a JNA handle type; a null pointer is the null handle.
package com.pelnenor.jna;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

public class HNString extends PointerType {
	public static final HNString NULL = new HNString();

	public HNString() {
	}

	public HNString(Pointer p) {
		super(p);
	}
}
