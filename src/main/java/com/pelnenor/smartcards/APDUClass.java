/*
 * Exposes native smart-card APDU class-byte functions through JNA. The static block binds each
 * native method to the function of the same name in the media library. Each public method checks
 * its input, calls the native function, and turns the result code and outputs into Java values.
 * Byte inputs travel as int in [0..255] and are narrowed to byte just before the call. Native
 * results, namely the type handle and formatted strings, are freed or handed over before
 * returning.
 */
package com.pelnenor.smartcards;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;

public final class APDUClass {

	static { Native.register(APDUClass.class, NMedia.NATIVE_LIBRARY); }

	private static native int ApduClassTypeOf(HNObjectByReference rhType);

	public static NType nativeTypeOf() {
		HNObjectByReference hType = new HNObjectByReference();
		// NResult.check turns a failing native result code into an exception before the out handle
		// is read.
		NResult.check(ApduClassTypeOf(hType));
		HNObject hValue = hType.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// ownership of the handle passes to the returned object
			hValue = null;
			return value;
		} finally {
			// If fromHandle throws, hValue still holds the handle and is passed to unref here;
			// after a successful hand-over null is passed instead.
			NObject.unref(hValue);
		}
	}

	private static native int ApduClassCreate(boolean lastOrTheOnly, int secureMessaging, int channelIndex, ByteByReference rValue);

	/**
	 * Builds a class byte natively from the last-or-only flag, secure-messaging mode and channel
	 * index. A failing result code is thrown by NResult.check, and a null secureMessaging throws
	 * NullPointerException when its getValue is called.
	 */
	public static int getValue(boolean lastOrTheOnly, APDUClassSecureMessaging secureMessaging, int channelIndex) {
		ByteByReference rValue = new ByteByReference();
		NResult.check(ApduClassCreate(lastOrTheOnly, secureMessaging.getValue(), channelIndex, rValue));
		return rValue.getValue();
	}

	private static native boolean ApduClassIsValid(byte value);

	public static boolean isValid(int value) {
		// Out-of-range values answer false here instead of throwing, unlike the other predicates.
		// In range, 200 is narrowed to the byte -56, which keeps the bit pattern 0xC8.
		return value < 0 || value > 255 ? false : ApduClassIsValid((byte) value);
	}

	private static native boolean ApduClassIsInterindustry(byte value);

	public static boolean isInterindustry(int value) {
		// The check is needed because the byte cast keeps only the low eight bits, so 256 would
		// otherwise be tested as 0.
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		return ApduClassIsInterindustry((byte) value);
	}

	private static native boolean ApduClassIsProprietary(byte value);

	public static boolean isProprietary(int value) {
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		return ApduClassIsProprietary((byte) value);
	}

	private static native boolean ApduClassIsInterindustryFirst(byte value);

	public static boolean isInterindustryFirst(int value) {
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		return ApduClassIsInterindustryFirst((byte) value);
	}

	private static native boolean ApduClassIsInterindustryFurther(byte value);

	public static boolean isInterindustryFurther(int value) {
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		return ApduClassIsInterindustryFurther((byte) value);
	}

	private static native boolean ApduClassIsInterindustryReserved(byte value);

	public static boolean isInterindustryReserved(int value) {
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		return ApduClassIsInterindustryReserved((byte) value);
	}

	private static native boolean ApduClassIsLastOrTheOnly(byte value);

	public static boolean isLastOrTheOnly(int value) {
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		return ApduClassIsLastOrTheOnly((byte) value);
	}

	private static native int ApduClassGetSecureMessaging(byte value);

	public static APDUClassSecureMessaging getSecureMessaging(int value) {
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		return APDUClassSecureMessaging.get(ApduClassGetSecureMessaging((byte) value));
	}

	private static native int ApduClassGetChannelNumber(byte value);

	public static int getChannelNumber(int value) {
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		return ApduClassGetChannelNumber((byte) value);
	}

	private static native int ApduClassToStringN(byte value, HNString format, HNStringByReference rValue);

	/**
	 * A null format is passed on to the native formatter through NStringWrapper.
	 */
	public static String toString(int value) {
		return toString(value, null);
	}

	public static String toString(int value, String format) {
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		NStringWrapper nFormat = new NStringWrapper(format);
		try {
			HNStringByReference rValue = new HNStringByReference();
			NResult.check(ApduClassToStringN((byte) value, nFormat.getHandle(), rValue));
			HNString hValue = rValue.getValue();
			// The native string is freed even if conversion throws. The outer finally disposes the
			// format wrapper on every path, including a failing check.
			try {
				return NTypes.toString(hValue);
			} finally {
				NTypes.free(hValue);
			}
		} finally {
			nFormat.dispose();
		}
	}
}
