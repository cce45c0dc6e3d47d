// Stand-in for the IriTech IDDK IddkCaptureOperationMode setting value (vendor SDK not available here).
package com.iritech.iddk.android;

public class IddkCaptureOperationMode {
	private final int value;

	public IddkCaptureOperationMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
