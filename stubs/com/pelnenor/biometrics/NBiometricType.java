// Stand-in for the SDK enum com.pelnenor.biometrics.NBiometricType (not in the first commit): a biometric modality (flags).
package com.pelnenor.biometrics;

import com.pelnenor.lang.NEnum;

public enum NBiometricType implements NEnum {
	FINGER, IRIS;

	@Override
	public int getValue() {
		return 1 << ordinal();
	}

	public static NBiometricType get(int value) {
		for (NBiometricType v : values()) {
			if (v.getValue() == value) {
				return v;
			}
		}
		throw new IllegalArgumentException("Unknown NBiometricType value: " + value);
	}
}
