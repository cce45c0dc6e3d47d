// Stand-in for the Suprema BioMini SDK capture callback (vendor SDK not available here).
package com.suprema;

import android.graphics.Bitmap;

public abstract class CaptureResponder {
	public abstract boolean onCaptureEx(Object context, Bitmap bitmap, IBioMiniDevice.TemplateData template,
			IBioMiniDevice.FingerState fingerState);
}
