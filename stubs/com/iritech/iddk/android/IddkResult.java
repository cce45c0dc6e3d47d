// Stand-in for the IriTech IDDK result code (vendor SDK not available here).
package com.iritech.iddk.android;

public class IddkResult {
	static final int IDDK_OK = 0;
	static final int IDDK_DEVICE_NOT_FOUND = 2;

	private final int value;

	IddkResult(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public int intValue() {
		return value;
	}
}
