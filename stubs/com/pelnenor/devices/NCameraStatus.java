// Stand-in for the SDK enum com.pelnenor.devices.NCameraStatus (not in the first commit): the outcome of a camera focus or still capture.
package com.pelnenor.devices;

import com.pelnenor.lang.NEnum;

public enum NCameraStatus implements NEnum {
	NONE, OK, AUTO_FOCUS_FAILURE;

	@Override
	public int getValue() {
		return ordinal();
	}

	public static NCameraStatus get(int value) {
		for (NCameraStatus v : values()) {
			if (v.getValue() == value) {
				return v;
			}
		}
		throw new IllegalArgumentException("Unknown NCameraStatus value: " + value);
	}
}
