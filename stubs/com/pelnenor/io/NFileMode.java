// Stand-in for the SDK enum com.pelnenor.io.NFileMode (not in the first commit): how a file stream opens its file.
package com.pelnenor.io;

import com.pelnenor.lang.NEnum;

public enum NFileMode implements NEnum {
	CREATE_NEW, CREATE, OPEN, OPEN_OR_CREATE, TRUNCATE, APPEND;

	@Override
	public int getValue() {
		return ordinal() + 1;
	}
}
