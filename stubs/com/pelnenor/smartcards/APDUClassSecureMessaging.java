// Stand-in for the SDK enum com.pelnenor.smartcards.APDUClassSecureMessaging (not in the first commit): the secure-messaging bits of an APDU class byte.
package com.pelnenor.smartcards;

import com.pelnenor.lang.NEnum;

public enum APDUClassSecureMessaging implements NEnum {
	NONE, PROPRIETARY, NO_HEADER_AUTHENTICATION, HEADER_AUTHENTICATED;

	@Override
	public int getValue() {
		return ordinal();
	}

	public static APDUClassSecureMessaging get(int value) {
		for (APDUClassSecureMessaging v : values()) {
			if (v.getValue() == value) {
				return v;
			}
		}
		throw new IllegalArgumentException("Unknown APDUClassSecureMessaging value: " + value);
	}
}
