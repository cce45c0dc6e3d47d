// Stand-in for the SDK class com.pelnenor.jna.HNObject (not in the first commit): a JNA handle type; a null pointer is the null handle.
package com.pelnenor.jna;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

public class HNObject extends PointerType {
	public static final HNObject NULL = new HNObject();

	public HNObject() {
	}

	public HNObject(Pointer p) {
		super(p);
	}
}
