package com.ixvofen.spectranet.shared;

import android.util.Base64;

public class Base64New
{
	/** Standard Base64 without line breaks, so whole 3-byte chunks can be joined. */
	public static String encode(byte[] abData, int nOffset, int nLength)
	{
		return Base64.encodeToString(abData, nOffset, nLength, Base64.NO_WRAP);
	}
}
