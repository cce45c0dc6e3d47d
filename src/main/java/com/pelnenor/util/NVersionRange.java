/*
 * Wraps a version range packed into one int, with the start version in the high 16 bits and the
 * end version in the low 16. Containment, intersection and formatting are handed to native
 * functions bound through JNA. The static block must run before any native call, because it binds
 * this class's natives and registers the type lookup with NTypeMap. Equality and hashing use the
 * packed int alone.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NIntType;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

public final class NVersionRange implements NIntType {

	static {
		Native.register(NVersionRange.class, NCore.NATIVE_LIBRARY);
		NTypeMap.addIntType(new NCore.NativeTypeOf() {
			
			public int typeOf(HNObjectByReference rhValue) {
				return NVersionRangeTypeOf(rhValue);
			}
		}, NVersionRange.class);
	}
	private static native int NVersionRangeTypeOf(HNObjectByReference rhValue);
	/**
	 * Asks the native side for this type's descriptor, and NResult.check vets the result code
	 * before the handle is read. The finally releases the handle only when fromHandle threw before
	 * hValue was cleared.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NVersionRangeTypeOf(rhValue));
		HNObject hValue = null;
		try {
			hValue = rhValue.getValue();
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Packed range: bits 31..16 hold the start version and bits 15..0 the end version. The
	 * no-argument constructor sets it to 0.
	 */
	private int value;

	public NVersionRange() {
		value = 0;
	}

	public NVersionRange(int value) {
		this.value = value;
	}

	/**
	 * Example: from 0x0102 and to 0x0304 pack to 0x01020304.
	 */
	public NVersionRange(NVersion from, NVersion to) {
		this.value = (from.getValue() << 16) | to.getValue();
	}

	/**
	 * The shift drops the low half and the short cast keeps bits 31..16, so 0x01020304 yields
	 * 0x0102.
	 */
	public NVersion getFrom() {
		return new NVersion((short) (value >> 16));
	}

	/**
	 * The short cast keeps only the low 16 bits, so 0x01020304 yields 0x0304.
	 */
	public NVersion getTo() {
		return new NVersion((short) (value));
	}

	public int getValue() {
		return value;
	}

	private static native boolean NVersionRangeContains(int range, short version);
	public boolean contains(NVersion value) {
		return NVersionRangeContains(this.value, value.getValue());
	}

	private static native boolean NVersionRangeContainsRange(int left, int right);
	public boolean contains(NVersionRange value) {
		return NVersionRangeContainsRange(this.value, value.value);
	}

	private static native boolean NVersionRangeIntersectsWith(int left, int right);
	public boolean intersectsWith(NVersionRange value) {
		return NVersionRangeIntersectsWith(this.value, value.value);
	}

	public NVersionRange intersect(NVersionRange value) {
		return intersect(this, value);
	}

	private static native int NVersionRangeIntersect(int range1, int range2);
	public NVersionRange intersect(NVersionRange value1, NVersionRange value2) {
		return new NVersionRange(NVersionRangeIntersect(value1.value, value2.value));
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof NVersionRange) {
			NVersionRange value = (NVersionRange) obj;
			return this.value == value.value;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return value;
	}

	private static native int NVersionRangeToStringN(int range, HNString format, HNStringByReference rhString);
	/**
	 * The format is wrapped only for the native call, and the wrapper is disposed afterwards. The
	 * native string produced is converted to a Java String and then freed, even if the conversion
	 * throws. toString() passes null as the format.
	 */
	public final String toString(String format) {
		NStringWrapper f = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			NResult.check(NVersionRangeToStringN(value, f.getHandle(), rhValue));
			HNString hValue = null;
			try {
				hValue = rhValue.getValue();
				return NTypes.toString(hValue);
			} finally {
				NTypes.free(hValue);
			}
		} finally {
			f.dispose();
		}
	}

	@Override
	public final String toString() {
		return toString(null);
	}
}
