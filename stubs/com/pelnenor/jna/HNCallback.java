// Stand-in for the SDK class com.pelnenor.jna.HNCallback (not in the first commit): a JNA handle type; a null pointer is the null handle.
package com.pelnenor.jna;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

public class HNCallback extends PointerType {
	public static final HNCallback NULL = new HNCallback();

	public HNCallback() {
	}

	public HNCallback(Pointer p) {
		super(p);
	}
}
