// Stand-in for the IriTech IDDK IddkInteger output holder (vendor SDK not available here).
package com.iritech.iddk.android;

public class IddkInteger {
	private int value;

	public int getValue() {
		return value;
	}

	void setValue(int value) {
		this.value = value;
	}
}
