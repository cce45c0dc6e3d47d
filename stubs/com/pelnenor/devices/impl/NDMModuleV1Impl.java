// Stand-in for the SDK class com.pelnenor.devices.impl.NDMModuleV1Impl (not in the first commit): base of the
// device-manager plug-in modules. It keeps the plug-in's device list and answers the NDMInterfaceV1 calls a
// plug-in does not answer itself: capture-device and camera calls go to NDMMediaDevice devices, optional
// features report "not supported", and operations a plug-in does not offer throw UnsupportedOperationException.
package com.pelnenor.devices.impl;

import android.graphics.RectF;

import com.pelnenor.beans.NParameterDescriptor;
import com.pelnenor.beans.NPropertyDescriptor;
import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NEAttributes;
import com.pelnenor.biometrics.NEPosition;
import com.pelnenor.biometrics.NFAttributes;
import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.devices.NCameraStatus;
import com.pelnenor.devices.impl.jna.NDMInterfaceV1Data;
import com.pelnenor.devices.media.NDMMediaDevice;
import com.pelnenor.images.NImage;
import com.pelnenor.lang.NObject;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NMediaType;
import com.pelnenor.media.NVideoFormat;
import com.pelnenor.plugins.impl.NPluginModuleImpl;
import com.pelnenor.sound.NSoundBuffer;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public abstract class NDMModuleV1Impl extends NPluginModuleImpl implements NDMInterfaceV1 {
	private static final String INTERFACE_TYPE = "NDeviceManager";
	/** Interface version 1.0 (major in the high byte, as NVersion packs it). */
	private static final short INTERFACE_VERSION = 0x0100;

	private final Memory interfaceVersions = new Memory(2);
	private List<NDMDevice> devices = new ArrayList<NDMDevice>();
	/** The native function table of this plug-in, kept alive while it is plugged in. */
	private NDMInterfaceV1Data interfaceData;

	protected NDMModuleV1Impl() {
		super();
		interfaceVersions.setShort(0, INTERFACE_VERSION);
	}

	protected abstract String getPluginComponentCategory();

	protected abstract void plugInternal(String directory);

	protected abstract void unplugInternal();

	protected abstract List<NDMDevice> updateDeviceListInternal();

	protected abstract void free(NDMDevice device);

	@Override
	protected String getComponentName() {
		return getPluginName() + " " + getPluginComponentCategory();
	}

	@Override
	protected String getComponentCompany() {
		return getPluginName();
	}

	@Override
	protected String getInterfaceType() {
		return INTERFACE_TYPE;
	}

	@Override
	protected Pointer getInterfaceVersions() {
		return interfaceVersions;
	}

	@Override
	protected void plugNative(String directory, short interfaceVersion, Pointer hostInterface, Pointer plugin) {
		if (interfaceVersion != INTERFACE_VERSION) {
			throw new UnsupportedOperationException("Unsupported interface version " + interfaceVersion);
		}
		interfaceData = new NDMInterfaceV1Data(this, false, false);
		plugInternal(directory);
	}

	@Override
	protected void unplugNative() {
		synchronized (this) {
			for (NDMDevice device : devices) {
				free(device);
				device.releaseHandle();
			}
			devices = new ArrayList<NDMDevice>();
		}
		unplugInternal();
		interfaceData = null;
	}

	public final synchronized List<NDMDevice> getDevices() {
		return new ArrayList<NDMDevice>(devices);
	}

	@Override
	public final void updateDeviceList() {
		List<NDMDevice> newDevices = updateDeviceListInternal();
		synchronized (this) {
			for (NDMDevice device : devices) {
				if (!newDevices.contains(device)) {
					free(device);
					device.releaseHandle();
				}
			}
			devices = new ArrayList<NDMDevice>(newDevices);
		}
	}

	private static NDMMediaDevice mediaDevice(Pointer pDevice) {
		return NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
	}

	@Override
	public boolean canUse(Pointer pOtherPlugin) {
		return true;
	}

	@Override
	public void deviceAdded(Pointer pDevice, Pointer pPlugin, Pointer pParam) {
	}

	@Override
	public void deviceLost(Pointer pDevice, Pointer pPlugin, Pointer pParam) {
	}

	@Override
	public void deviceRemoved(Pointer pDevice, Pointer pPlugin, Pointer pParam) {
	}

	/** Devices of this plug-in have no parent device. */
	@Override
	public AbstractMap.SimpleEntry<Pointer, Pointer> getDeviceParent(Pointer pDevice) {
		return null;
	}

	@Override
	public String getDeviceModel(Pointer pDevice) {
		return null;
	}

	@Override
	public String getDeviceSerialNumber(Pointer pDevice) {
		return null;
	}

	@Override
	public void startCaptureDeviceCapturing(Pointer pDevice, CaptureDeviceIsCapturingChanged isCapturingChanged, Pointer pParam) {
		NDMMediaDevice device = mediaDevice(pDevice);
		device.setCallbacks(isCapturingChanged, null, pParam);
		device.startCapturing();
	}

	@Override
	public NImage getCameraFrame(Pointer pDevice, Pointer pParam) {
		return mediaDevice(pDevice).getCameraFrame();
	}

	@Override
	public void stopCaptureDeviceCapturing(Pointer pDevice, Pointer pParam) {
		mediaDevice(pDevice).stopCapturing();
	}

	@Override
	public boolean isCaptureDeviceCapturing(Pointer pDevice, Pointer pParam) {
		return mediaDevice(pDevice).isCapturing();
	}

	@Override
	public int getBiometricDeviceVendorId(Pointer pDevice) {
		return 0;
	}

	@Override
	public int getBiometricDeviceProductId(Pointer pDevice) {
		return 0;
	}

	@Override
	public boolean isBiometricDeviceSpoofDetectionSupported(Pointer pDevice) {
		return false;
	}

	@Override
	public boolean getBiometricDeviceSpoofDetection(Pointer pDevice) {
		return false;
	}

	@Override
	public void setBiometricDeviceSpoofDetection(Pointer pDevice, boolean value, Pointer pParam) {
		throw new UnsupportedOperationException("Spoof detection is not supported");
	}

	@Override
	public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {
	}

	@Override
	public NFImpressionType[] getFScannerSupportedImpressionTypes(Pointer pDevice) {
		return new NFImpressionType[0];
	}

	/** Any single finger. */
	@Override
	public NFPosition[] getFScannerSupportedPositions(Pointer pDevice) {
		return new NFPosition[] {NFPosition.UNKNOWN, NFPosition.RIGHT_THUMB, NFPosition.RIGHT_INDEX_FINGER, NFPosition.RIGHT_MIDDLE_FINGER,
				NFPosition.RIGHT_RING_FINGER, NFPosition.RIGHT_LITTLE_FINGER, NFPosition.LEFT_THUMB, NFPosition.LEFT_INDEX_FINGER,
				NFPosition.LEFT_MIDDLE_FINGER, NFPosition.LEFT_RING_FINGER, NFPosition.LEFT_LITTLE_FINGER};
	}

	@Override
	public NBiometricStatus captureFScanner(Pointer pDevice, NObject captureInfo, NFImpressionType impressionType, NFPosition position,
			NFPosition[] missingPositions, boolean automatic, int timeoutMilliseconds, NFAttributes[] objects, NImage[] images,
			int imagesLength, FScannerPreview preview, Pointer pParam) {
		throw new UnsupportedOperationException("Not a finger scanner module");
	}

	@Override
	public NEPosition[] getIrisScannerSupportedPositions(Pointer pDevice) {
		return new NEPosition[0];
	}

	@Override
	public NBiometricStatus captureIrisScanner(Pointer pDevice, NObject captureInfo, NEPosition position, NEPosition[] missingPositions,
			boolean automatic, int timeoutMilliseconds, NEAttributes[] objects, NImage[] images, int imagesLength,
			IntByReference rImageCount, IrisScannerPreview preview, Pointer pParam) {
		throw new UnsupportedOperationException("Not an iris scanner module");
	}

	@Override
	public NMediaType getCaptureDeviceMediaType(Pointer pDevice) {
		return mediaDevice(pDevice).getMediaType();
	}

	@Override
	public NMediaFormat[] getCaptureDeviceFormats(Pointer pDevice) {
		return mediaDevice(pDevice).getFormats();
	}

	@Override
	public NMediaFormat getCaptureDeviceCurrentFormat(Pointer pDevice) {
		return mediaDevice(pDevice).getCurrentFormat();
	}

	@Override
	public void setCaptureDeviceCurrentFormat(Pointer pDevice, NMediaFormat format, Pointer pParam) {
		mediaDevice(pDevice).setFormat(format);
	}

	@Override
	public NSoundBuffer getMicrophoneSoundSample(Pointer pDevice, Pointer pParam) {
		throw new UnsupportedOperationException("Not a microphone module");
	}

	@Override
	public void startBiometricDeviceSequence(Pointer pDevice, Pointer pParam) {
	}

	@Override
	public void endBiometricDeviceSequence(Pointer pDevice, Pointer pParam) {
	}

	@Override
	public boolean isConnectToDeviceSupported() {
		return false;
	}

	@Override
	public NParameterDescriptor[] getConnectToDeviceParameters() {
		return new NParameterDescriptor[0];
	}

	@Override
	public NDMDevice connectToDevice(NPropertyBag parameters, Pointer pParam) {
		throw new UnsupportedOperationException("Connecting to devices is not supported");
	}

	@Override
	public void disconnectFromDevice(Pointer pDevice, Pointer pParam) {
		throw new UnsupportedOperationException("Connecting to devices is not supported");
	}

	@Override
	public NPropertyDescriptor[] getDeviceProperties(Pointer pDevice) {
		return new NPropertyDescriptor[0];
	}

	@Override
	public void devicePropertyChanged(Pointer pDevice, Pointer pPlugin, String propertyName, Pointer pParam) {
	}

	@Override
	public boolean isCameraFocusSupported(Pointer pDevice) {
		return mediaDevice(pDevice).isFocusSupported();
	}

	@Override
	public boolean isCameraFocusRegionSupported(Pointer pDevice) {
		return mediaDevice(pDevice).isFocusRegionSupported();
	}

	@Override
	public RectF getCameraFocusRegion(Pointer pDevice) {
		return mediaDevice(pDevice).getFocusRegion();
	}

	@Override
	public void setCameraFocusRegion(Pointer pDevice, RectF value, Pointer pParam) {
		mediaDevice(pDevice).seFocusRegion(value);
	}

	@Override
	public void resetCameraFocus(Pointer pDevice, Pointer pParam) {
		mediaDevice(pDevice).resetFocus();
	}

	@Override
	public NCameraStatus focusCamera(Pointer pDevice, Pointer pParam) {
		return mediaDevice(pDevice).focusCamera();
	}

	@Override
	public boolean isCameraStillCaptureSupported(Pointer pDevice) {
		return mediaDevice(pDevice).getCameraStillFormats().length != 0;
	}

	@Override
	public NVideoFormat[] getCameraStillFormats(Pointer pDevice) {
		return mediaDevice(pDevice).getCameraStillFormats();
	}

	@Override
	public NVideoFormat getCameraCurrentStillFormat(Pointer pDevice) {
		return mediaDevice(pDevice).getCameraCurrentStillFormat();
	}

	@Override
	public void setCameraCurrentStillFormat(Pointer pDevice, NVideoFormat format, Pointer pParam) {
		mediaDevice(pDevice).setCameraCurrentStillFormat(format);
	}

	@Override
	public void startCameraCapturing(Pointer pDevice, CaptureDeviceIsCapturingChanged isCapturingChanged, CameraStillCaptured stillCaptured,
			Pointer pParam) {
		NDMMediaDevice device = mediaDevice(pDevice);
		device.setCallbacks(isCapturingChanged, stillCaptured, pParam);
		device.startCapturing();
	}

	@Override
	public NCameraStatus captureCameraStill(Pointer pDevice, Pointer pParam) {
		return mediaDevice(pDevice).captureCameraStill();
	}
}
