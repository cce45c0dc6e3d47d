/*
 * Shows long toasts but suppresses a repeat of the same text for four seconds after it was last
 * shown. Both show overloads are synchronized on the class, which guards the shared timestamp map.
 */
package com.pelnenor.samples.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public final class ToastManager {
	private ToastManager() {
	}

	private static final int DURATION = 4000;

	private static final Map<Object, Long> sLastShown = new HashMap<Object, Long>();

	private static boolean isRecent(Object key) {
		Long time = sLastShown.get(key);
		if (time != null) {
			long now = System.currentTimeMillis();
			// Example: after a toast at 10000 ms, a repeat at 14000 is still recent and
			// suppressed, while one at 14001 is shown.
			return time + DURATION >= now;
		}
		return false;
	}

	public synchronized static void show(Context context, int resId) {
		if (context == null) {
			throw new NullPointerException("context");
		}
		show(context, context.getString(resId));
	}

	public synchronized static void show(Context context, String msg) {
		if (context == null) {
			throw new NullPointerException("context");
		}
		if (!isRecent(msg)) {
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM, 10, 10);
			toast.show();
			// Only toasts that are shown update the timestamp, so suppressed calls do not extend
			// the window.
			sLastShown.put(msg, System.currentTimeMillis());
		}
	}
}
