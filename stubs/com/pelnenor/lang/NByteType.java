// Stand-in for the SDK interface com.pelnenor.lang.NByteType (not in the first commit): an SDK value type stored as one byte.
package com.pelnenor.lang;

public interface NByteType {
	byte getValue();
}
