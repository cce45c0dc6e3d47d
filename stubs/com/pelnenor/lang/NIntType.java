// Stand-in for the SDK interface com.pelnenor.lang.NIntType (not in the first commit): an SDK value type stored as one int.
package com.pelnenor.lang;

public interface NIntType {
	int getValue();
}
