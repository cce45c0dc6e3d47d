package com.ixvofen.spectranet.shared;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check usable from anywhere once an instance has been created with the application
 * context (Registration does this at start-up).
 */
public class NetWorkStatus
{
	static Context m_context;

	public NetWorkStatus(Context context)
	{
		m_context = context;
	}

	/**
	 * True while the active network is available and connected, the same test MessengerService
	 * applies to connectivity broadcasts.
	 */
	public static boolean getNetWorkStatus()
	{
		ConnectivityManager connManager = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		return info != null && info.isAvailable() && info.isConnected();
	}
}
