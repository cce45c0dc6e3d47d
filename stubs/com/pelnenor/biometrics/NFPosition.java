// Stand-in for the SDK enum com.pelnenor.biometrics.NFPosition (not in the first commit): which finger or fingers an image shows.
package com.pelnenor.biometrics;

import com.pelnenor.lang.NEnum;

public enum NFPosition implements NEnum {
	UNKNOWN, RIGHT_THUMB, RIGHT_INDEX_FINGER, RIGHT_MIDDLE_FINGER, RIGHT_RING_FINGER, RIGHT_LITTLE_FINGER,
	LEFT_THUMB, LEFT_INDEX_FINGER, LEFT_MIDDLE_FINGER, LEFT_RING_FINGER, LEFT_LITTLE_FINGER,
	UNKNOWN_TWO_FINGERS, RIGHT_INDEX_MIDDLE_FINGERS, RIGHT_MIDDLE_RING_FINGERS, RIGHT_RING_LITTLE_FINGERS,
	LEFT_INDEX_MIDDLE_FINGERS, LEFT_MIDDLE_RING_FINGERS, LEFT_RING_LITTLE_FINGERS;

	@Override
	public int getValue() {
		return ordinal();
	}

	public static NFPosition get(int value) {
		for (NFPosition v : values()) {
			if (v.getValue() == value) {
				return v;
			}
		}
		throw new IllegalArgumentException("Unknown NFPosition value: " + value);
	}
}
