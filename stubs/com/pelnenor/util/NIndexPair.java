// Stand-in for the SDK class com.pelnenor.util.NIndexPair (not in the first commit): a pair of indexes.
package com.pelnenor.util;

public final class NIndexPair {
	public final int index1;
	public final int index2;

	public NIndexPair(int index1, int index2) {
		this.index1 = index1;
		this.index2 = index2;
	}
}
