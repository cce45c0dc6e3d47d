// Stand-in for the SDK class com.pelnenor.lang.NAttribute (not in the first commit): flags of native types, values and members.
package com.pelnenor.lang;

import java.util.EnumSet;

public enum NAttribute implements NEnum {
	NULLABLE, ARRAY, SIGN_NEUTRAL, NO_WRITE, PROMOTE_VALUE, SINGLE_VALUE, GLOBAL, LOCAL, CACHE;

	@Override
	public int getValue() {
		return 1 << ordinal();
	}

	public static EnumSet<NAttribute> getSet(int value) {
		EnumSet<NAttribute> set = EnumSet.noneOf(NAttribute.class);
		for (NAttribute a : values()) {
			if ((value & a.getValue()) != 0) {
				set.add(a);
			}
		}
		return set;
	}
}
