// Stand-in for the IriTech IDDK IddkImageFormat setting value (vendor SDK not available here).
package com.iritech.iddk.android;

public class IddkImageFormat {
	private final int value;

	public IddkImageFormat(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
