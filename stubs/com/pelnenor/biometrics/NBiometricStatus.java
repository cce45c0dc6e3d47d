// Stand-in for the SDK enum com.pelnenor.biometrics.NBiometricStatus (not in the first commit): the outcome of a biometric operation or capture step.
package com.pelnenor.biometrics;

import com.pelnenor.lang.NEnum;

public enum NBiometricStatus implements NEnum {
	NONE, OK, CANCELED, TIMEOUT, OBJECT_NOT_FOUND, BAD_OBJECT, BAD_POSITION, SPOOF_DETECTED, CLEANING_NEEDED,
	TOO_NORTH, TOO_SOUTH, TOO_EAST, TOO_WEST, TOO_FAST, TOO_SLOW, TOO_SHORT, TOO_LONG, TOO_SKEWED, WRONG_DIRECTION;

	@Override
	public int getValue() {
		return ordinal();
	}

	public static NBiometricStatus get(int value) {
		for (NBiometricStatus v : values()) {
			if (v.getValue() == value) {
				return v;
			}
		}
		throw new IllegalArgumentException("Unknown NBiometricStatus value: " + value);
	}

	/** A final status ends a capture; the others are feedback while capturing goes on. */
	public boolean isFinal() {
		return this == OK || this == CANCELED || this == TIMEOUT || this == BAD_OBJECT || this == SPOOF_DETECTED;
	}
}
