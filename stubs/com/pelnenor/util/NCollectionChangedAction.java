// Stand-in for the SDK enum com.pelnenor.util.NCollectionChangedAction (not in the first commit): what changed in a collection.
package com.pelnenor.util;

import com.pelnenor.lang.NEnum;

public enum NCollectionChangedAction implements NEnum {
	ADD, REMOVE, REPLACE, MOVE, RESET;

	@Override
	public int getValue() {
		return ordinal();
	}

	public static NCollectionChangedAction get(int value) {
		for (NCollectionChangedAction v : values()) {
			if (v.getValue() == value) {
				return v;
			}
		}
		throw new IllegalArgumentException("Unknown collection change: " + value);
	}
}
