// Stand-in for the IriTech IDDK 2000 API (vendor SDK not available here).
// No iris camera is attached here: scanning finds none; opening, camera set-up and teardown
// answer success; every image and status call answers "no device can be found".
package com.iritech.iddk.android;

import android.content.Context;

import java.util.ArrayList;

/**
 * One shared instance, made by the first getInstance call, ignores every handle; initCamera leaves
 * width and height unset, Iddk_IsBinocular reports 0, and the image calls empty their lists and
 * zero the eye-subtype count.
 */
public class Iddk2000Apis {
	private static Iddk2000Apis instance;

	private Iddk2000Apis() {
	}

	public static synchronized Iddk2000Apis getInstance(Context context) {
		if (instance == null) {
			instance = new Iddk2000Apis();
		}
		return instance;
	}

	private static IddkResult ok() {
		return new IddkResult(IddkResult.IDDK_OK);
	}

	private static IddkResult noDevice() {
		return new IddkResult(IddkResult.IDDK_DEVICE_NOT_FOUND);
	}

	public IddkResult scanDevices(ArrayList<String> deviceDescs) {
		deviceDescs.clear();
		return noDevice();
	}

	public IddkResult Iddk_IsBinocular(HIRICAMM handle, IddkInteger isBinocular) {
		isBinocular.setValue(0);
		return ok();
	}

	public IddkResult openDevice(String deviceName, HIRICAMM handle) {
		return ok();
	}

	public IddkResult initCamera(HIRICAMM handle, IddkInteger imageWidth, IddkInteger imageHeight) {
		return ok();
	}

	public IddkResult startCapture(HIRICAMM handle, IddkCaptureMode captureMode, int count, IddkQualityMode qualityMode,
			IddkCaptureOperationMode operationMode, IddkEyeSubType eyeSubType, boolean autoLeds, Object callback) {
		return ok();
	}

	public IddkResult getStreamImage(HIRICAMM handle, ArrayList<IddkImage> images, IddkInteger maxEyeSubtypes,
			IddkCaptureStatus captureStatus) {
		images.clear();
		maxEyeSubtypes.setValue(0);
		return noDevice();
	}

	public IddkResult getCaptureStatus(HIRICAMM handle, IddkCaptureStatus captureStatus) {
		return noDevice();
	}

	public IddkResult getResultImage(HIRICAMM handle, IddkImageKind imageKind, IddkImageFormat imageFormat, byte compressQuality,
			ArrayList<IddkImage> images, IddkInteger maxEyeSubtypes) {
		images.clear();
		maxEyeSubtypes.setValue(0);
		return noDevice();
	}

	public IddkResult stopCapture(HIRICAMM handle) {
		return ok();
	}

	public IddkResult deinitCamera(HIRICAMM handle) {
		return ok();
	}

	public IddkResult closeDevice(HIRICAMM handle) {
		return ok();
	}
}
