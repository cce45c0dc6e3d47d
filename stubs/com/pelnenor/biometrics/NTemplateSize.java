// Stand-in for the SDK enum com.pelnenor.biometrics.NTemplateSize (not in the first commit): how large extracted templates are.
package com.pelnenor.biometrics;

import com.pelnenor.lang.NEnum;

public enum NTemplateSize implements NEnum {
	COMPACT, SMALL, MEDIUM, LARGE;

	@Override
	public int getValue() {
		return ordinal();
	}

	public static NTemplateSize get(int value) {
		for (NTemplateSize v : values()) {
			if (v.getValue() == value) {
				return v;
			}
		}
		throw new IllegalArgumentException("Unknown NTemplateSize value: " + value);
	}
}
