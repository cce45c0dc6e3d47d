// Stand-in for the SDK enum com.pelnenor.devices.NDeviceType (not in the first commit): kinds of devices (flags).
package com.pelnenor.devices;

import com.pelnenor.lang.NEnum;

public enum NDeviceType implements NEnum {
	CAPTURE_DEVICE, CAMERA, MICROPHONE, BIOMETRIC_DEVICE, FSCANNER, FINGER_SCANNER, IRIS_SCANNER;

	@Override
	public int getValue() {
		return 1 << ordinal();
	}

	public static NDeviceType get(int value) {
		for (NDeviceType v : values()) {
			if (v.getValue() == value) {
				return v;
			}
		}
		throw new IllegalArgumentException("Unknown NDeviceType value: " + value);
	}
}
