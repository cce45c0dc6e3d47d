/*
 * Static holders for a session ID and a cookie list, shared across the process. Setters replace
 * the stored reference, and getters return it, or null before any set.
 */
package com.ixvofen.spectranet.shared;

import android.webkit.CookieManager;

import java.util.List;

public class SessionID {
	static String m_strSessionID;
	static List<String> m_cookies;
	static CookieManager m_cookieManager;
	public static void purSessionID(String strSessionID)
	{
		m_strSessionID=strSessionID;
		
	}
	public static void putCookies(List<String> cookies)
	{
		m_cookies=cookies;
		
	}
	
	public static String GetSessionID()
	{
		return m_strSessionID;
	}
	public static List<String> getCookies()
	{
		return m_cookies;
	}
	

	

}
