/*
 * Maps Java byte order values to and from native integer codes and registers the native type
 * lookups for ByteOrder and for this class with its seek origin, file mode, file access and file
 * share enums.
 */
package com.pelnenor.io;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

import java.nio.ByteOrder;

public final class NIOTypes {

	static {
		Native.register(NIOTypes.class, NCore.NATIVE_LIBRARY);
		// ByteOrder gets its own native type query, while the remaining types share
		// NIOTypesTypeOf.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NByteOrderTypeOf(rhValue);
			}
		}, ByteOrder.class);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NIOTypesTypeOf(rhValue);
			}
		}, NIOTypes.class, NSeekOrigin.class, NFileMode.class, NFileAccess.class, NFileShare.class);
	}

	/**
	 * As in nativeTypeOf, the finally block releases the handle only when fromHandle fails before
	 * hValue is cleared.
	 */
	public static NType byteOrderNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NByteOrderTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The handle is now owned by the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NIOTypesTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The handle is now owned by the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Little endian becomes 0 and big endian 1; getByteOrder is the exact inverse, and any other
	 * code there throws UnsupportedOperationException.
	 */
	public static int getValue(ByteOrder value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		int v;
		if (value == ByteOrder.LITTLE_ENDIAN) {
			v = 0;
		} else if (value == ByteOrder.BIG_ENDIAN) {
			v = 1;
		} else {
			throw new UnsupportedOperationException();
		}
		return v;
	}

	public static ByteOrder getByteOrder(int value) {
		ByteOrder v;
		switch (value) {
		case 0:
			v = ByteOrder.LITTLE_ENDIAN;
			break;
		case 1:
			v = ByteOrder.BIG_ENDIAN;
			break;
		default:
			throw new UnsupportedOperationException();
		}
		return v;
	}

	private static native int NByteOrderTypeOf(HNObjectByReference rhValue);

	private static native int NIOTypesTypeOf(HNObjectByReference rhValue);

	private NIOTypes() {

	}
}
