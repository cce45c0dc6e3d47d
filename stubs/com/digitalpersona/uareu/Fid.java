// Stand-in for the DigitalPersona U.are.U SDK fingerprint image data type (vendor SDK not available here).
package com.digitalpersona.uareu;

public interface Fid {
	enum Format { ANSI_381_2004 }

	interface Fiv {
		int getWidth();

		int getHeight();

		byte[] getImageData();
	}

	Fiv[] getViews();
}
