// Stand-in for the SDK class com.pelnenor.lang.NTypeCode (not in the first commit): the kind of a native type.
package com.pelnenor.lang;

public enum NTypeCode implements NEnum {
	OBJECT, VALUE, ARRAY, BYTE, SBYTE, UINT_16, INT_16, UINT_32, INT_32, UINT_64, INT_64, SINGLE, DOUBLE, BOOLEAN,
	SIZE_TYPE, SSIZE_TYPE, POINTER, RESULT, ACHAR, WCHAR, STRING, TIME_SPAN, DATE_TIME, GUID, RATIONAL, URATIONAL, COMPLEX;

	@Override
	public int getValue() {
		return ordinal();
	}

	public static NTypeCode get(int value) {
		NTypeCode[] all = values();
		if (value < 0 || value >= all.length) {
			throw new IllegalArgumentException("Unknown type code: " + value);
		}
		return all[value];
	}
}
