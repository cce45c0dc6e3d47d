// Stand-in for the SDK class com.pelnenor.lang.NMemoryType (not in the first commit): who allocated a memory block (and so how to free it).
package com.pelnenor.lang;

public enum NMemoryType implements NEnum {
	JAVA, NATIVE;

	@Override
	public int getValue() {
		return ordinal();
	}
}
