// Stand-in for the SDK sample class com.pelnenor.samples.licensing.LicensingManager (not in the first commit).
// This stand-in always refuses: obtain() reports OBTAINING and then NOT_OBTAINED, isActivated() is false for
// every component, and release() has nothing to give back. No key, setting or date changes that.
package com.pelnenor.samples.licensing;

import android.content.Context;

import java.io.IOException;
import java.util.List;

public final class LicensingManager {
	public interface LicensingStateCallback {
		void onLicensingStateChanged(LicensingStateResult result);
	}

	private static LicensingManager instance;

	private LicensingManager() {
	}

	public static synchronized LicensingManager getInstance() {
		if (instance == null) {
			instance = new LicensingManager();
		}
		return instance;
	}

	/** No licence is ever obtained by this stand-in. */
	public static boolean isActivated(String component) {
		return false;
	}

	/** Reports, off the calling thread, that licences are being obtained and then that they were not. */
	public void obtain(Context context, final LicensingStateCallback callback, final List<String> components) {
		if (callback == null) {
			throw new NullPointerException("callback");
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				callback.onLicensingStateChanged(new LicensingStateResult(LicensingState.OBTAINING));
				callback.onLicensingStateChanged(new LicensingStateResult(LicensingState.NOT_OBTAINED));
			}
		}, "LicensingManager.obtain").start();
	}

	/** Nothing was obtained, so there is nothing to release. */
	public void release(List<String> components) throws IOException {
	}
}
