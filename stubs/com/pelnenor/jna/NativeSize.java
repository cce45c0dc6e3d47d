// Stand-in for the SDK class com.pelnenor.jna.NativeSize (not in the first commit): the native size_t as a JNA integer type.
package com.pelnenor.jna;

import com.sun.jna.IntegerType;
import com.sun.jna.Native;

public class NativeSize extends IntegerType {
	public static final int SIZE = Native.SIZE_T_SIZE;

	public NativeSize() {
		this(0);
	}

	public NativeSize(long value) {
		super(SIZE, value, true);
	}
}
