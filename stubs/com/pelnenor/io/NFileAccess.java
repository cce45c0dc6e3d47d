// Stand-in for the SDK enum com.pelnenor.io.NFileAccess (not in the first commit): read and/or write access to a stream.
package com.pelnenor.io;

import com.pelnenor.lang.NEnum;

public enum NFileAccess implements NEnum {
	READ, WRITE, READ_WRITE;

	@Override
	public int getValue() {
		return ordinal() + 1;
	}
}
