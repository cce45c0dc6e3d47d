// Stand-in for the SDK enum com.pelnenor.io.NSeekOrigin (not in the first commit): where a stream seek starts.
package com.pelnenor.io;

import com.pelnenor.lang.NEnum;

public enum NSeekOrigin implements NEnum {
	BEGIN, CURRENT, END;

	@Override
	public int getValue() {
		return ordinal();
	}

	public static NSeekOrigin get(int value) {
		for (NSeekOrigin v : values()) {
			if (v.getValue() == value) {
				return v;
			}
		}
		throw new IllegalArgumentException("Unknown seek origin: " + value);
	}
}
