// Stand-in for the SDK class com.pelnenor.lang.NEnum (not in the first commit): an SDK enum with its native value.
package com.pelnenor.lang;

public interface NEnum {
	int getValue();
}
