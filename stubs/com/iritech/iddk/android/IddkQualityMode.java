// Stand-in for the IriTech IDDK IddkQualityMode setting value (vendor SDK not available here).
package com.iritech.iddk.android;

public class IddkQualityMode {
	private final int value;

	public IddkQualityMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
