// Stand-in for the SDK interface com.pelnenor.lang.NLongType (not in the first commit): an SDK value type stored as one long.
package com.pelnenor.lang;

public interface NLongType {
	long getValue();
}
