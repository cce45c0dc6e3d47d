// Stand-in for the SDK enum com.pelnenor.biometrics.NFIQQuality (not in the first commit): NFIQ fingerprint image quality, best first.
package com.pelnenor.biometrics;

import com.pelnenor.lang.NEnum;

public enum NFIQQuality implements NEnum {
	EXCELLENT, VERY_GOOD, GOOD, FAIR, POOR;

	@Override
	public int getValue() {
		return ordinal() + 1;
	}

	public static NFIQQuality get(int value) {
		for (NFIQQuality v : values()) {
			if (v.getValue() == value) {
				return v;
			}
		}
		throw new IllegalArgumentException("Unknown NFIQQuality value: " + value);
	}
}
