// Stand-in for the SDK enum com.pelnenor.biometrics.NEPosition (not in the first commit): which eye or eyes an image shows.
package com.pelnenor.biometrics;

import com.pelnenor.lang.NEnum;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum NEPosition implements NEnum {
	UNKNOWN, RIGHT, LEFT, BOTH;

	@Override
	public int getValue() {
		return ordinal();
	}

	public static NEPosition get(int value) {
		for (NEPosition v : values()) {
			if (v.getValue() == value) {
				return v;
			}
		}
		throw new IllegalArgumentException("Unknown NEPosition value: " + value);
	}

	/** The single eyes this position covers (right before left), minus the missing ones. */
	public NEPosition[] getAvailableParts(NEPosition[] missing) {
		List<NEPosition> parts = new ArrayList<NEPosition>();
		if (this == BOTH) {
			parts.add(RIGHT);
			parts.add(LEFT);
		} else {
			parts.add(this);
		}
		if (missing != null) {
			parts.removeAll(Arrays.asList(missing));
		}
		return parts.toArray(new NEPosition[parts.size()]);
	}
}
