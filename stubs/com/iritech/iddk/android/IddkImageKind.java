// Stand-in for the IriTech IDDK IddkImageKind setting value (vendor SDK not available here).
package com.iritech.iddk.android;

public class IddkImageKind {
	private final int value;

	public IddkImageKind(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
