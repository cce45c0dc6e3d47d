// Stand-in for the SDK class com.pelnenor.lang.NModuleOption (not in the first commit): options of a registered module.
package com.pelnenor.lang;

public enum NModuleOption implements NEnum {
	UNICODE, NOUNICODE;

	@Override
	public int getValue() {
		return 1 << ordinal();
	}
}
