// Stand-in for the SDK enum com.pelnenor.images.NImageRotateFlipType (not in the first commit): rotation (in quarter turns) and mirroring of an image.
package com.pelnenor.images;

import com.pelnenor.lang.NEnum;

public enum NImageRotateFlipType implements NEnum {
	ROTATE_NONE_FLIP_NONE, ROTATE_90_FLIP_NONE, ROTATE_180_FLIP_NONE, ROTATE_270_FLIP_NONE,
	ROTATE_NONE_FLIP_X, ROTATE_90_FLIP_X, ROTATE_180_FLIP_X, ROTATE_270_FLIP_X;

	@Override
	public int getValue() {
		return ordinal();
	}

	public static NImageRotateFlipType get(int value) {
		for (NImageRotateFlipType v : values()) {
			if (v.getValue() == value) {
				return v;
			}
		}
		throw new IllegalArgumentException("Unknown NImageRotateFlipType value: " + value);
	}
}
