// Stand-in for the SDK interface com.pelnenor.lang.NShortType (not in the first commit): an SDK value type stored as one short.
package com.pelnenor.lang;

public interface NShortType {
	short getValue();
}
