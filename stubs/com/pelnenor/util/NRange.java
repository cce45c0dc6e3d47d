// Stand-in for the SDK class com.pelnenor.util.NRange (not in the first commit): an integer range.
package com.pelnenor.util;

public final class NRange {
	public final int from;
	public final int to;

	public NRange(int from, int to) {
		this.from = from;
		this.to = to;
	}
}
