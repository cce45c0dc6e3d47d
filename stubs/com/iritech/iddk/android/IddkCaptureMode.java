// Stand-in for the IriTech IDDK IddkCaptureMode setting value (vendor SDK not available here).
package com.iritech.iddk.android;

public class IddkCaptureMode {
	private final int value;

	public IddkCaptureMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
