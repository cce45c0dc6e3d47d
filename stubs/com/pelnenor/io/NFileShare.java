// Stand-in for the SDK enum com.pelnenor.io.NFileShare (not in the first commit): what other openers of a file may do.
package com.pelnenor.io;

import com.pelnenor.lang.NEnum;

public enum NFileShare implements NEnum {
	NONE, READ, WRITE, READ_WRITE;

	@Override
	public int getValue() {
		return ordinal();
	}
}
