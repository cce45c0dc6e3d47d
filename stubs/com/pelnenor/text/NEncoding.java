// Stand-in for the SDK enum com.pelnenor.text.NEncoding (not in the first commit): a text encoding known to the native string functions.
package com.pelnenor.text;

import com.pelnenor.lang.NEnum;

public enum NEncoding implements NEnum {
	UTF_16_LE;

	@Override
	public int getValue() {
		return ordinal();
	}
}
