// Stand-in for the IriTech IDDK image (vendor SDK not available here).
package com.iritech.iddk.android;

public class IddkImage {
	int width;
	int height;
	byte[] data;

	public int getImageWidth() {
		return width;
	}

	public int getImageHeight() {
		return height;
	}

	public byte[] getImageData() {
		return data;
	}
}
