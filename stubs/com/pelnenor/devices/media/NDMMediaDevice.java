// Stand-in for the SDK class com.pelnenor.devices.media.NDMMediaDevice (not in the first commit): base of the
// capture devices (cameras) of device-manager plug-ins. It keeps the capturing state and the host callbacks.
package com.pelnenor.devices.media;

import android.graphics.RectF;
import android.os.Build;

import com.pelnenor.devices.NCameraStatus;
import com.pelnenor.devices.impl.NDMDevice;
import com.pelnenor.devices.impl.NDMInterfaceV1;
import com.pelnenor.images.NImage;
import com.pelnenor.lang.NResult;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NMediaType;
import com.pelnenor.media.NVideoFormat;
import com.sun.jna.Pointer;

public abstract class NDMMediaDevice extends NDMDevice {
	private final NMediaType mediaType;
	private volatile boolean capturing;
	private NDMInterfaceV1.CaptureDeviceIsCapturingChanged isCapturingChangedCallback;
	protected NDMInterfaceV1.CameraStillCaptured stillCapturedCallback;
	protected Pointer pCaptureParam;

	protected NDMMediaDevice(NMediaType mediaType) {
		this.mediaType = mediaType;
	}

	public final NMediaType getMediaType() {
		return mediaType;
	}

	/** Devices built into the handset are made by its manufacturer. */
	public String getMake() {
		return Build.MANUFACTURER;
	}

	/** Sets where capture events go before capturing starts. */
	public final void setCallbacks(NDMInterfaceV1.CaptureDeviceIsCapturingChanged isCapturingChanged,
			NDMInterfaceV1.CameraStillCaptured stillCaptured, Pointer pParam) {
		this.isCapturingChangedCallback = isCapturingChanged;
		this.stillCapturedCallback = stillCaptured;
		this.pCaptureParam = pParam;
	}

	public final boolean isCapturing() {
		return capturing;
	}

	protected final void setCapturing(boolean value) {
		if (capturing != value) {
			capturing = value;
			if (isCapturingChangedCallback != null) {
				isCapturingChangedCallback.isCapturingChanged(this, pCaptureParam);
			}
		}
	}

	/** Reports the failure the SDK way: it becomes the last error and is thrown from there. */
	protected static void check(Throwable th) {
		NResult.check(NResult.setLastError(th));
	}

	public final void dispose() {
		dispose(true);
	}

	protected void dispose(boolean disposing) {
		if (disposing && capturing) {
			stopCapturing();
		}
	}

	public abstract String getId();

	public abstract String getDisplayName();

	public abstract void startCapturing();

	public abstract void stopCapturing();

	public abstract NMediaFormat[] getFormats();

	public abstract NMediaFormat getCurrentFormat();

	public abstract void setFormat(NMediaFormat format);

	public abstract NImage getCameraFrame();

	public abstract boolean isFocusSupported();

	public abstract boolean isFocusRegionSupported();

	public abstract RectF getFocusRegion();

	public abstract void seFocusRegion(RectF value);

	public abstract void resetFocus();

	public abstract NCameraStatus focusCamera();

	public abstract NVideoFormat[] getCameraStillFormats();

	public abstract NVideoFormat getCameraCurrentStillFormat();

	public abstract void setCameraCurrentStillFormat(NVideoFormat format);

	public abstract NCameraStatus captureCameraStill();
}
