// Stand-in for the SDK enum com.pelnenor.biometrics.NBiometricOperation (not in the first commit): an operation of a biometric task (flags).
package com.pelnenor.biometrics;

import com.pelnenor.lang.NEnum;

public enum NBiometricOperation implements NEnum {
	CAPTURE, DETECT, ASSESS_QUALITY, CREATE_TEMPLATE;

	@Override
	public int getValue() {
		return 1 << ordinal();
	}

	public static NBiometricOperation get(int value) {
		for (NBiometricOperation v : values()) {
			if (v.getValue() == value) {
				return v;
			}
		}
		throw new IllegalArgumentException("Unknown NBiometricOperation value: " + value);
	}
}
