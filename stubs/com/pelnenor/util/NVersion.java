// Stand-in for the SDK class com.pelnenor.util.NVersion (not in the first commit): a version packed in 16 bits
// (major in the high byte, minor in the low byte).
package com.pelnenor.util;

import com.pelnenor.lang.NShortType;

public final class NVersion implements NShortType {
	private final short value;

	public NVersion(short value) {
		this.value = value;
	}

	@Override
	public short getValue() {
		return value;
	}

	@Override
	public String toString() {
		return ((value >> 8) & 0xFF) + "." + (value & 0xFF);
	}
}
