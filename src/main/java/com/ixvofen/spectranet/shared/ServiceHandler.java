/*
 * Holds one Messenger in a static field shared by all instances and getHandler.
 */
package com.ixvofen.spectranet.shared;

import android.os.Messenger;

public class ServiceHandler {
	static Messenger mService;
	public void putHandler(Messenger Service)
	{
		mService=Service;
	}
	public static Messenger getHandler()
	{
		return mService;
	}
	
 
}
