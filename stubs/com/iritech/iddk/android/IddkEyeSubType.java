// Stand-in for the IriTech IDDK IddkEyeSubType setting value (vendor SDK not available here).
package com.iritech.iddk.android;

public class IddkEyeSubType {
	private final int value;

	public IddkEyeSubType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
