/*
 * Exposes native functions on APDU instruction bytes through JNA and defines named instruction
 * codes. The static block binds each native method to the function of the same name in the media
 * library. Public methods accept an int in [0..255], narrow it to byte and pass it on, turning
 * failing result codes into exceptions through NResult.check. nativeTypeOf hands its native type
 * handle to the returned NType. toString frees the native string and the format wrapper before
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

public final class APDUInstruction {

	static { Native.register(APDUInstruction.class, NMedia.NATIVE_LIBRARY); }

	private static native int ApduInstructionTypeOf(HNObjectByReference rhType);

	public static NType nativeTypeOf() {
		HNObjectByReference hType = new HNObjectByReference();
		// The out reference is read only after NResult.check accepts the result code, so a failed
		// call never wraps an unset handle.
		NResult.check(ApduInstructionTypeOf(hType));
		HNObject hValue = hType.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// ownership of the handle passes to the returned object
			hValue = null;
			return value;
		} finally {
			// If fromHandle throws, hValue still holds the handle and unref receives it; after a
			// successful hand-over unref receives null.
			NObject.unref(hValue);
		}
	}

	private static native int ApduInstructionToStringN(byte instruction, HNString nFormat, HNStringByReference rhValue);

	public static String toString(int instruction) {
		return toString(instruction, null);
	}

	/**
	 * The range is validated first because narrowing keeps only the low eight bits, so 0x1C0 would
	 * otherwise be formatted as 0xC0. The format may be null, as the one-argument overload passes.
	 */
	public static String toString(int instruction, String format) {
		if (instruction < 0 || instruction > 255) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		NStringWrapper nFormat = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			NResult.check(ApduInstructionToStringN((byte) instruction, nFormat.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			try {
				return NTypes.toString(hValue);
			} finally {
				// The native string is freed in finally so it is released even if conversion
				// fails. The outer finally then disposes the format wrapper, also when
				// NResult.check throws.
				NTypes.free(hValue);
			}
		} finally {
			nFormat.dispose();
		}
	}

	private static native boolean ApduInstructionIsValid(byte instruction);

	public static boolean isValid(int instruction) {
		// Out-of-range input yields false rather than an exception. In range, 0xC0 (192) reaches
		// the native call as the byte -64, with the same bits.
		return instruction < 0 || instruction > 255 ? false : ApduInstructionIsValid((byte) instruction);
	}

	/**
	 * Instruction byte codes, each in [0..255] so that it passes the range checks. Where a code
	 * has a _BER_TLV twin, the twin is the same value with bit 0 set: GET_DATA is 0xCA and
	 * GET_DATA_BER_TLV is 0xCB, READ_BINARY is 0xB0 and READ_BINARY_BER_TLV is 0xB1.
	 */
	public static final int GET_RESPONSE = 0xC0;
	public static final int ENVELOPE = 0xC2;
	public static final int ENVELOPE_BER_TLV = 0xC3;
	public static final int GET_CHALLENGE = 0x84;
	public static final int MANAGE_CHANNEL = 0x70;
	public static final int EXTERNAL_AUTHENTICATE = 0x82;
	public static final int GET_DATA = 0xCA;
	public static final int GET_DATA_BER_TLV = 0xCB;
	public static final int GET_NEXT_DATA = 0xCC;
	public static final int GET_NEXT_DATA_BER_TLV = 0xCD;
	public static final int MANAGE_DATA = 0xCF;
	public static final int VERIFY = 0x20;
	public static final int VERIFY_BER_TLV = 0x21;
	public static final int CHANGE_REFERENCE_DATA = 0x24;
	public static final int CHANGE_REFERENCE_DATA_BER_TLV = 0x25;
	public static final int DISABLE_VERIFICATION_REQUIREMENT = 0x26;
	public static final int ENABLE_VERIFICATION_REQUIREMENT = 0x28;
	public static final int MANAGE_SECURITY_ENVIRONMENT = 0x22;
	public static final int PERFORM_SECURITY_OPERATION = 0x2A;
	public static final int PERFORM_SECURITY_OPERATION_BER_TLV = 0x2B;
	public static final int RESET_RETRY_COUNTER = 0x2C;
	public static final int RESET_RETRY_COUNTER_BER_TLV = 0x2D;
	public static final int PERFORM_BIOMETRIC_OPERATION = 0x2E;
	public static final int PERFORM_BIOMETRIC_OPERATION_BER_TLV = 0x2F;
	public static final int ACTIVATEFILE = 0x44;
	public static final int DEACTIVATE_FILE = 0x04;
	public static final int ACTIVATE_RECORD = 0x08;
	public static final int DEACTIVATE_RECORD = 0x06;
	public static final int ERASE_BINARY = 0x0E;
	public static final int ERASE_BINARY_BER_TLV = 0x0F;
	public static final int ERASE_RECORD = 0x0C;
	public static final int PERFORM_SCQL_OPERATION = 0x10;
	public static final int PERFORM_TRANSACTION_OPERATION = 0x12;
	public static final int PERFORM_USER_OPERATION = 0x14;
	public static final int READ_BINARY = 0xB0;
	public static final int READ_BINARY_BER_TLV = 0xB1;
	public static final int READ_RECORD = 0xB2;
	public static final int READ_RECORD_BER_TLV = 0xB3;
	public static final int WRITE_BINARY = 0xD0;
	public static final int WRITE_BINARY_BER_TLV = 0xD1;
	public static final int WRITE_RECORD = 0xD2;
	public static final int UPDATE_BINARY = 0xD6;
	public static final int UPDATE_BINARY_BER_TLV = 0xD7;
	public static final int UPDATE_RECORD = 0xDC;
	public static final int UPDATE_RECORD_BER_TLV = 0xDD;
	public static final int APPEND_RECORD = 0xE2;
	public static final int UPDATE_DATA = 0xDE;
	public static final int UPDATE_DATA_BER_TLV = 0xDF;
	public static final int PUT_NEXT_DATA = 0xD8;
	public static final int PUT_NEXT_DATA_BER_TLV = 0xD9;
	public static final int PUT_DATA = 0xDA;
	public static final int PUT_DATA_BER_TLV = 0xDB;
	public static final int DELETE_DATA = 0xEE;
	public static final int CREATE_FILE = 0xE0;
	public static final int DELETE_FILE = 0xE4;
	public static final int TERMINATE_DF = 0xE6;
	public static final int TERMINATE_EF = 0xE8;
	public static final int TERMINATE_CARD_USAGE = 0xFE;
	public static final int GENERAL_AUTHENTICATE = 0x86;
	public static final int GENERAL_AUTHENTICATE_BER_TLV = 0x87;
	public static final int INTERNAL_AUTHENTICATE = 0x88;
	public static final int SEARCH_RECORD = 0xA2;
	public static final int SELECT = 0xA4;
	public static final int SEARCH_BINARY = 0xA0;
	public static final int SEARCH_BINARY_BER_TLV = 0xA1;
	public static final int SELECT_DATA = 0xA5;


	/**
	 * Further codes follow the same pairing, for example GET_ATTRIBUTE 0x34 and
	 * GET_ATTRIBUTE_BER_TLV 0x35. COMPARE 0x33 is odd yet has no plain counterpart here.
	 */
	public static final int GET_ATTRIBUTE = 0x34;
	public static final int GET_ATTRIBUTE_BER_TLV = 0x35;
	public static final int COMPARE = 0x33;
	public static final int APPLICATION_MANAGEMENT_REQUEST = 0x40;
	public static final int APPLICATION_MANAGEMENT_REQUEST_BER_TLV = 0x41;
	public static final int GENERATE_ASYMMETRIC_KEY_PAIR = 0x46;
	public static final int GENERATE_ASYMMETRIC_KEY_PAIR_BER_TLV = 0x47;
	public static final int LOAD_APPLICATION = 0xEA;
	public static final int LOAD_APPLICATION_BER_TLV = 0xEB;
	public static final int REMOVE_APPLICATION = 0xEC;
	public static final int REMOVE_APPLICATION_BER_TLV = 0xED;

	private static native boolean ApduInstructionIsDataBerTlvEncoded(byte instruction);

	/**
	 * The answer comes only from the native function. The range check first throws
	 * IllegalArgumentException for inputs such as -1 or 256, rather than letting the cast wrap
	 * them to 0xFF and 0x00.
	 */
	public static boolean isDataBERTLVEncoded(int instruction) {
		if (instruction < 0 || instruction > 255) {
			throw new IllegalArgumentException("value must be in range [0..255]");
		}
		return ApduInstructionIsDataBerTlvEncoded((byte) instruction);
	}
}
