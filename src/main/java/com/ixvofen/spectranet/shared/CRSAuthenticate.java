package com.ixvofen.spectranet.shared;

/**
 * Cipher for the "data=" request bodies. It uses Encrypt.Crypt with the SessionKey the server
 * issued at login and the app keeps in its settings, so the server reverses it with Crypt("D")
 * and the same key.
 */
public class CRSAuthenticate
{
	public String Encrypt(String strPlain)
	{
		String strKey = new AppSettings(ObjectAssetManager.getContext()).getAppSetting("SessionKey");
		return Encrypt.Crypt("E", strKey, strPlain);
	}
}
