// Stand-in for the SDK enum com.pelnenor.images.NPixelFormat (not in the first commit): the layout of image pixels.
package com.pelnenor.images;

import com.pelnenor.lang.NEnum;

public enum NPixelFormat implements NEnum {
	GRAYSCALE_8U;

	@Override
	public int getValue() {
		return ordinal();
	}

	public static NPixelFormat get(int value) {
		for (NPixelFormat v : values()) {
			if (v.getValue() == value) {
				return v;
			}
		}
		throw new IllegalArgumentException("Unknown NPixelFormat value: " + value);
	}
}
