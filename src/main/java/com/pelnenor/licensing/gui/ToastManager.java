/*
 * Shows long toasts at the bottom of the screen and suppresses a repeat of the same message text
 * within 4000 ms of its last display. A static map of message to last-shown time holds this state,
 * and the public methods are synchronized on the class.
 */
package com.pelnenor.licensing.gui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

final class ToastManager
{
	
	private static final int DURATION = 4000;
	
	private static final Map<Object, Long> sLastShown = new HashMap<Object, Long>();
	
	private ToastManager()
	{
		super();
	}
	
	/**
	 * If a message was shown at t=10000, it is still recent at 14000 but not at 14001.
	 */
	private static boolean isRecent(Object o)
	{
		Long last = sLastShown.get(o);
		boolean recent = false;
		if (last != null)
		{
			final long now = System.currentTimeMillis();
			if (last + DURATION >= now)
			{
				recent = true;
			}
		}
		return recent;
	}
	
	public static synchronized void show(Context context, int resId)
	{
		if (context == null)
		{
			throw new NullPointerException("context");
		}
		// The id is resolved to its text first, so suppression is keyed by the text.
		show(context, context.getString(resId));
	}
	
	public static synchronized void show(Context context, String msg)
	{
		if (context == null)
		{
			throw new NullPointerException("context");
		}
		if (!isRecent(msg))
		{
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM, 10, 10);
			toast.show();
			// Only an actual display updates the time, so suppressed calls don't extend the
			// window.
			sLastShown.put(msg, System.currentTimeMillis());
		}
	}
	
}
