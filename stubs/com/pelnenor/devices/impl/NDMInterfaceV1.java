// Stand-in for the SDK interface com.pelnenor.devices.impl.NDMInterfaceV1 (not in the first commit): the
// operations a device-manager plug-in offers (see NDMInterfaceV1Data for the native table), and the host's
// callbacks a plug-in reports through.
package com.pelnenor.devices.impl;

import android.graphics.RectF;

import com.pelnenor.beans.NParameterDescriptor;
import com.pelnenor.beans.NPropertyDescriptor;
import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NBiometricType;
import com.pelnenor.biometrics.NEAttributes;
import com.pelnenor.biometrics.NEPosition;
import com.pelnenor.biometrics.NFAttributes;
import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.devices.NCameraStatus;
import com.pelnenor.devices.NDeviceType;
import com.pelnenor.images.NImage;
import com.pelnenor.io.NStream;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NMediaType;
import com.pelnenor.media.NVideoFormat;
import com.pelnenor.sound.NSoundBuffer;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.AbstractMap;
import java.util.EnumSet;

public interface NDMInterfaceV1 {
	interface NDMIsCaptureDeviceCapturingChangedProc extends NCallback {
		int invoke(Pointer pDevice, Pointer pParam);
	}

	interface NDMCameraStillCapturedProc extends NCallback {
		int invoke(Pointer pDevice, HNObject hStream, HNObject hImage, HNObject hProperties, Pointer pParam);
	}

	interface NDMPreviewFScannerProc extends NCallback {
		int invoke(Pointer pDevice, HNObject hCaptureInfo, HNObject hImage, IntByReference rStatus, Pointer pParam);
	}

	interface NDMPreviewIrisScannerProc extends NCallback {
		int invoke(Pointer pDevice, HNObject hCaptureInfo, Pointer arhImages, int imageCount, IntByReference rStatus, Pointer pParam);
	}

	/** Tells the host that a capture device started or stopped capturing. */
	final class CaptureDeviceIsCapturingChanged {
		private final NDMIsCaptureDeviceCapturingChangedProc proc;

		public CaptureDeviceIsCapturingChanged(NDMIsCaptureDeviceCapturingChangedProc proc) {
			this.proc = proc;
		}

		public void isCapturingChanged(NDMDevice device, Pointer pParam) {
			NResult.check(proc.invoke(device.getHandle(), pParam));
		}
	}

	/** Hands a captured camera still (as an encoded stream or as an image) to the host. */
	final class CameraStillCaptured {
		private final NDMCameraStillCapturedProc proc;

		public CameraStillCaptured(NDMCameraStillCapturedProc proc) {
			this.proc = proc;
		}

		public void stillCaptured(NDMDevice device, NStream stream, NImage image, NPropertyBag properties, Pointer pParam) {
			NResult.check(proc.invoke(device.getHandle(), NObject.toHandle(stream), NObject.toHandle(image), NObject.toHandle(properties), pParam));
		}
	}

	/** Shows a fingerprint preview frame to the host, which may change the capture status. */
	final class FScannerPreview {
		private final NDMPreviewFScannerProc proc;

		public FScannerPreview(NDMPreviewFScannerProc proc) {
			this.proc = proc;
		}

		public NBiometricStatus preview(NDMDevice device, NObject captureInfo, NImage image, NBiometricStatus status, Pointer pParam) {
			IntByReference rStatus = new IntByReference(status.getValue());
			NResult.check(proc.invoke(device.getHandle(), NObject.toHandle(captureInfo), NObject.toHandle(image), rStatus, pParam));
			return NBiometricStatus.get(rStatus.getValue());
		}
	}

	/** Shows iris preview frames to the host, which may change the capture status. */
	final class IrisScannerPreview {
		private final NDMPreviewIrisScannerProc proc;

		public IrisScannerPreview(NDMPreviewIrisScannerProc proc) {
			this.proc = proc;
		}

		public NBiometricStatus preview(NDMDevice device, NObject captureInfo, NImage[] images, NBiometricStatus status, Pointer pParam) {
			IntByReference rStatus = new IntByReference(status.getValue());
			NObjectArray<NImage> arImages = new NObjectArray<NImage>(NImage.class, images);
			try {
				NResult.check(proc.invoke(device.getHandle(), NObject.toHandle(captureInfo), arImages, arImages.length(), rStatus, pParam));
			} finally {
				arImages.dispose();
			}
			return NBiometricStatus.get(rStatus.getValue());
		}
	}

	EnumSet<NDeviceType> getSupportedDeviceTypes();

	void updateDeviceList();

	boolean canUse(Pointer pOtherPlugin);

	void deviceAdded(Pointer pDevice, Pointer pPlugin, Pointer pParam);

	void deviceLost(Pointer pDevice, Pointer pPlugin, Pointer pParam);

	void deviceRemoved(Pointer pDevice, Pointer pPlugin, Pointer pParam);

	EnumSet<NDeviceType> getDeviceType(Pointer pDevice);

	AbstractMap.SimpleEntry<Pointer, Pointer> getDeviceParent(Pointer pDevice);

	String getDeviceId(Pointer pDevice);

	String getDeviceDisplayName(Pointer pDevice);

	String getDeviceMake(Pointer pDevice);

	String getDeviceModel(Pointer pDevice);

	String getDeviceSerialNumber(Pointer pDevice);

	void startCaptureDeviceCapturing(Pointer pDevice, CaptureDeviceIsCapturingChanged isCapturingChanged, Pointer pParam);

	NImage getCameraFrame(Pointer pDevice, Pointer pParam);

	void stopCaptureDeviceCapturing(Pointer pDevice, Pointer pParam);

	boolean isCaptureDeviceCapturing(Pointer pDevice, Pointer pParam);

	EnumSet<NBiometricType> getBiometricDeviceBiometricType(Pointer pDevice);

	int getBiometricDeviceVendorId(Pointer pDevice);

	int getBiometricDeviceProductId(Pointer pDevice);

	boolean isBiometricDeviceSpoofDetectionSupported(Pointer pDevice);

	boolean getBiometricDeviceSpoofDetection(Pointer pDevice);

	void setBiometricDeviceSpoofDetection(Pointer pDevice, boolean value, Pointer pParam);

	void cancelBiometricDevice(Pointer pDevice, Pointer pParam);

	NFImpressionType[] getFScannerSupportedImpressionTypes(Pointer pDevice);

	NFPosition[] getFScannerSupportedPositions(Pointer pDevice);

	NBiometricStatus captureFScanner(Pointer pDevice, NObject captureInfo, NFImpressionType impressionType, NFPosition position,
			NFPosition[] missingPositions, boolean automatic, int timeoutMilliseconds, NFAttributes[] objects, NImage[] images,
			int imagesLength, FScannerPreview preview, Pointer pParam);

	NEPosition[] getIrisScannerSupportedPositions(Pointer pDevice);

	NBiometricStatus captureIrisScanner(Pointer pDevice, NObject captureInfo, NEPosition position, NEPosition[] missingPositions,
			boolean automatic, int timeoutMilliseconds, NEAttributes[] objects, NImage[] images, int imagesLength,
			IntByReference rImageCount, IrisScannerPreview preview, Pointer pParam);

	NMediaType getCaptureDeviceMediaType(Pointer pDevice);

	NMediaFormat[] getCaptureDeviceFormats(Pointer pDevice);

	NMediaFormat getCaptureDeviceCurrentFormat(Pointer pDevice);

	void setCaptureDeviceCurrentFormat(Pointer pDevice, NMediaFormat format, Pointer pParam);

	NSoundBuffer getMicrophoneSoundSample(Pointer pDevice, Pointer pParam);

	void startBiometricDeviceSequence(Pointer pDevice, Pointer pParam);

	void endBiometricDeviceSequence(Pointer pDevice, Pointer pParam);

	boolean isConnectToDeviceSupported();

	NParameterDescriptor[] getConnectToDeviceParameters();

	NDMDevice connectToDevice(NPropertyBag parameters, Pointer pParam);

	void disconnectFromDevice(Pointer pDevice, Pointer pParam);

	NPropertyDescriptor[] getDeviceProperties(Pointer pDevice);

	void devicePropertyChanged(Pointer pDevice, Pointer pPlugin, String propertyName, Pointer pParam);

	boolean isCameraFocusSupported(Pointer pDevice);

	boolean isCameraFocusRegionSupported(Pointer pDevice);

	RectF getCameraFocusRegion(Pointer pDevice);

	void setCameraFocusRegion(Pointer pDevice, RectF value, Pointer pParam);

	void resetCameraFocus(Pointer pDevice, Pointer pParam);

	NCameraStatus focusCamera(Pointer pDevice, Pointer pParam);

	boolean isCameraStillCaptureSupported(Pointer pDevice);

	NVideoFormat[] getCameraStillFormats(Pointer pDevice);

	NVideoFormat getCameraCurrentStillFormat(Pointer pDevice);

	void setCameraCurrentStillFormat(Pointer pDevice, NVideoFormat format, Pointer pParam);

	void startCameraCapturing(Pointer pDevice, CaptureDeviceIsCapturingChanged isCapturingChanged, CameraStillCaptured stillCaptured,
			Pointer pParam);

	NCameraStatus captureCameraStill(Pointer pDevice, Pointer pParam);
}
