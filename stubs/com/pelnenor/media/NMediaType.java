// Stand-in for the SDK enum com.pelnenor.media.NMediaType (not in the first commit): kinds of media (flags).
package com.pelnenor.media;

import com.pelnenor.lang.NEnum;

public enum NMediaType implements NEnum {
	AUDIO, VIDEO;

	@Override
	public int getValue() {
		return 1 << ordinal();
	}

	public static NMediaType get(int value) {
		for (NMediaType v : values()) {
			if (v.getValue() == value) {
				return v;
			}
		}
		throw new IllegalArgumentException("Unknown NMediaType value: " + value);
	}
}
