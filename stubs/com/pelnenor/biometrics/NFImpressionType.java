// Stand-in for the SDK enum com.pelnenor.biometrics.NFImpressionType (not in the first commit): how a fingerprint image was taken.
package com.pelnenor.biometrics;

import com.pelnenor.lang.NEnum;

public enum NFImpressionType implements NEnum {
	LIVE_SCAN_PLAIN, LIVE_SCAN_ROLLED;

	@Override
	public int getValue() {
		return ordinal();
	}

	public static NFImpressionType get(int value) {
		for (NFImpressionType v : values()) {
			if (v.getValue() == value) {
				return v;
			}
		}
		throw new IllegalArgumentException("Unknown NFImpressionType value: " + value);
	}
}
