// Stand-in for the IriTech IDDK IddkCaptureStatus output holder (vendor SDK not available here).
package com.iritech.iddk.android;

public class IddkCaptureStatus {
	private int value;

	public int getValue() {
		return value;
	}
}
