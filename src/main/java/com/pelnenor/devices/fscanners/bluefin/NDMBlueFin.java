/*
 * Connects BlueFin Bluetooth fingerprint scanners to the device-management module framework.
 * Plugging in checks the Android context, API level, Bluetooth adapter and permission, then lists
 * the bonded Bluetooth devices that BlueFinConnection recognises. One lazily created module
 * instance holds a single shared connection and a capturing flag, so only one capture runs at a
 * time across all devices. captureFScanner opens the connection, polls the scanner and passes each
 * status through the preview callback until a final status, then closes the connection; cancel
 * sets a per-device flag that the polling loop reads.
 */
package com.pelnenor.devices.fscanners.bluefin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NBiometricType;
import com.pelnenor.biometrics.NFAttributes;
import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.devices.NDeviceType;
import com.pelnenor.devices.impl.NDMDevice;
import com.pelnenor.devices.impl.NDMInterfaceV1;
import com.pelnenor.devices.impl.NDMModuleV1Impl;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NPixelFormat;
import com.pelnenor.io.NBuffer;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * NDM module for BlueFin fingerprint scanners.
 */
public final class NDMBlueFin extends NDMModuleV1Impl {

	/**
	 * Per-device state: the bonded BluetoothDevice, the pParam of the running capture used to
	 * match cancel requests, a cancel flag, a monitor held for the whole capture, and the serial
	 * number read after a capture.
	 */
	private final class NDMBlueFinDevice extends NDMDevice {
		private final BluetoothDevice device;

		private Pointer pCaptureParam;
		/**
		 * Volatile so the capture thread sees a flag set by the cancelling thread, which sets it
		 * without holding the monitor.
		 */
		private volatile boolean cancelCapturing;
		private Object captureEvent;
		private String serialNumber;

		NDMBlueFinDevice(BluetoothDevice device) {
			this.device = device;
			this.captureEvent = new Object();
			// Stays empty until a capture finishes with an open connection.
			this.serialNumber = "";
		}
	}

	private static final String NDM_BLUEFIN_MAKE = "BlueFin";

	private static final String PLUGIN_COMPONENT_CATEGORY = "Fingerprint Scanner";
	private static final String PLUGIN_NAME = "BlueFin";

	private static final String MODULE_NAME = "NdmBlueFin";
	private static final String MODULE_COPYRIGHT_YEARS = "2013-2018";
	private static final int COMPONENT_VERSION_MAJOR = 10;
	private static final int COMPONENT_VERSION_MINOR = 0;
	private static final int MODULE_VERSION_BUILD = 0;
	private static final int MODULE_VERSION_REVISION = 0;

	private static final String TAG = NDMBlueFin.class.getSimpleName();

	/**
	 * Shared by every moduleOf call and created under the class lock.
	 */
	private static NDMBlueFin instance;
	/**
	 * Opened by init and closed by finishCapture, so it is non-null only while a capture is in
	 * progress.
	 */
	private BlueFinConnection connection;
	private volatile boolean isCapturing;
	/**
	 * Makes the recheck and set of isCapturing atomic, so two threads that both pass the first
	 * unlocked check cannot both start a capture.
	 */
	private final Object captureLock = new Object();

	public static synchronized NModule moduleOf() {
		if (instance == null) {
			instance = new NDMBlueFin();
		}
		return instance.getModule();
	}

	private NDMBlueFin() {
		super();
	}

	/**
	 * Opens a connection only when none is open; discovery is cancelled first, before connecting.
	 */
	private void init(NDMBlueFinDevice device) throws Exception {
		if (connection == null) {
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
			connection = new BlueFinConnection(device.device);
		}
	}

	/**
	 * Runs in captureFScanner's finally block, so the next capture always starts by opening a
	 * fresh connection.
	 */
	private void finishCapture(NDMBlueFinDevice device) {
		if (device == null) throw new NullPointerException("device");

		if (connection != null) {
			connection.close();
			connection = null;
		}

		isCapturing = false;
	}

	private void cancel(NDMBlueFinDevice device, Pointer pParam) {
		// Only a capture in progress whose stored pParam equals the given one is cancelled; a null
		// or different pParam does nothing.
		if (isCapturing && pParam != null && pParam.equals(device.pCaptureParam)) {
			device.cancelCapturing = true;
			// Waits until the running capture releases the lock, then clears the flag
			synchronized (device.captureEvent) {
				device.cancelCapturing = false;
			}
		}
	}

	@Override
	protected void free(NDMDevice value) {
		if (value == null) throw new NullPointerException("value");
		NDMBlueFinDevice device = (NDMBlueFinDevice)value;
		// Passing the device's own stored param cancels any capture running on it, provided that
		// param is non-null.
		cancel(device, device.pCaptureParam);
	}

	@Override
	protected void plugInternal(String directory) {
		if (NCore.getContext() == null) {
			throw new NullPointerException("Android context is not set. Use NCore.setContext()");
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			throw new UnsupportedOperationException("Android API Level is lower than minimum required API " + Build.VERSION_CODES.KITKAT);
		}

		if (BluetoothAdapter.getDefaultAdapter() == null) {
			throw new UnsupportedOperationException("Device does not have bluetooth module");
		}

		NCore.checkPermission("android.permission.BLUETOOTH");

		// Builds the initial device list once every precondition above has passed.
		updateDeviceList();
	}

	@Override
	protected void unplugInternal() {
	}

	@Override
	protected String getModuleName() {
		return MODULE_NAME;
	}

	@Override
	protected String getModuleCopyrightYears() {
		return MODULE_COPYRIGHT_YEARS;
	}

	@Override
	protected int getComponentVersionMajor() {
		return COMPONENT_VERSION_MAJOR;
	}

	@Override
	protected int getComponentVersionMinor() {
		return COMPONENT_VERSION_MINOR;
	}

	@Override
	protected int getModuleVersionBuild() {
		return MODULE_VERSION_BUILD;
	}

	@Override
	protected int getModuleVersionRevision() {
		return MODULE_VERSION_REVISION;
	}

	@Override
	protected String getPluginComponentCategory() {
		return PLUGIN_COMPONENT_CATEGORY;
	}

	@Override
	protected String getPluginName() {
		return PLUGIN_NAME;
	}

	@Override
	public EnumSet<NDeviceType> getSupportedDeviceTypes() {
		return EnumSet.of(NDeviceType.FINGER_SCANNER);
	}

	@Override
	public List<NDMDevice> updateDeviceListInternal() {
		List<NDMDevice> list = new ArrayList<NDMDevice>();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// With Bluetooth switched off, the list is empty.
		if (!adapter.isEnabled()) {
			return list;
		}

		// While capturing, keep the current device list unchanged.
		if (isCapturing) {
			list = getDevices();
		} else {

			Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
			if (pairedDevices != null) {
				for (BluetoothDevice device : pairedDevices) {
					if (BlueFinConnection.isBlueFin(device)) {
						boolean isDuplicate = false;
						// An already known scanner keeps its existing NDMDevice object, with its
						// handle and serial number; only newly bonded scanners get new objects,
						// and scanners no longer bonded drop out.
						for (NDMDevice d : getDevices()) {
							if (d instanceof NDMBlueFinDevice && device.equals(((NDMBlueFinDevice) d).device)) {
								isDuplicate = true;
								list.add(d);
								break;
							}
						}
						if (!isDuplicate) {
							list.add(new NDMBlueFinDevice(device));
						}
					}
				}
			}
		}

		return list;
	}

	@Override
	public EnumSet<NDeviceType> getDeviceType(Pointer pDevice) {
		return EnumSet.of(NDeviceType.FINGER_SCANNER);
	}

	@Override
	public String getDeviceId(Pointer pDevice) {
		NDMBlueFinDevice device = NDMDevice.fromHandle(pDevice, NDMBlueFinDevice.class);
		// Appending the address keeps IDs distinct when two scanners share a name.
		return String.format("%s %s", device.device.getName(), device.device.getAddress());
	}

	@Override
	public String getDeviceSerialNumber(Pointer pDevice) {
		NDMBlueFinDevice device = NDMDevice.fromHandle(pDevice, NDMBlueFinDevice.class);
		return device.serialNumber;
	}

	@Override
	public String getDeviceDisplayName(Pointer pDevice) {
		NDMBlueFinDevice device = NDMDevice.fromHandle(pDevice, NDMBlueFinDevice.class);
		return device.device.getName();
	}

	@Override
	public String getDeviceMake(Pointer pDevice) {
		return NDM_BLUEFIN_MAKE;
	}

	@Override
	public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {
		NDMBlueFinDevice device = NDMDevice.fromHandle(pDevice, NDMBlueFinDevice.class);
		cancel(device, pParam);
	}

	@Override
	public EnumSet<NBiometricType> getBiometricDeviceBiometricType(Pointer pDevice) {
		return EnumSet.of(NBiometricType.FINGER);
	}

	@Override
	public NFImpressionType[] getFScannerSupportedImpressionTypes(Pointer pDevice) {
		return new NFImpressionType[] { NFImpressionType.LIVE_SCAN_PLAIN };
	}

	@Override
	public NBiometricStatus captureFScanner(Pointer pDevice, NObject captureInfo, NFImpressionType impressionType, NFPosition position, NFPosition[] arMissingPositions, boolean automatic, int timeoutMilliseconds, NFAttributes[] objects,
			NImage[] images, int imagesLength, NDMInterfaceV1.FScannerPreview preview, Pointer pParam) {

		NDMBlueFinDevice device = NDMDevice.fromHandle(pDevice, NDMBlueFinDevice.class);
		NBiometricStatus status = NBiometricStatus.NONE;
		NImage image = null;

		// Only automatic capture is supported; a manual request throws before any state changes.
		if (!automatic) {
			throw new UnsupportedOperationException("Module does not support non-automatic capturing");
		}

		// Fast rejection without locking; the authoritative check is repeated under captureLock.
		if (isCapturing) {
			throw new IllegalStateException("Scanner is already capturing");
		}

		// The capture holds this monitor until it ends, and cancel blocks on the same monitor.
		synchronized (device.captureEvent) {
			captureInfo.setProperty("Fingers.CheckDetectObjectsCleared", false);
			synchronized (captureLock) {
				if (isCapturing) {
					throw new IllegalStateException("Scanner is already capturing");
				}
				isCapturing = true;
			}
			try {
				init(device);
				device.pCaptureParam = pParam;
				// A 256x360 8-bit buffer filled with 0xFF shows as a white image in preview; the
				// image is built over this array, and connection.capture writes into it.
				byte[] data = new byte[256 * 360];
				Arrays.fill(data, (byte)0xFF);
				image = NImage.getWrapper(NPixelFormat.GRAYSCALE_8U, 256, 360, 256, NBuffer.fromArray(data), 0, 1, 256, 258 + 100);
				image.setHorzResolution(508.0f);
				image.setVertResolution(508.0f);

				// The first preview call runs with status NONE, and the callback may return a
				// final status that skips polling.
				status = preview.preview(device, captureInfo, image, status, pParam);
				// Each round either marks the capture cancelled or queries the scanner. A finger
				// gives OK after capture, otherwise OBJECT_NOT_FOUND, and the status the callback
				// returns decides whether to stop; a non-final result waits 4000 ms before the
				// next poll.
				while (!status.isFinal()) {
					if (device.cancelCapturing) {
						// CANCELED is final, so the loop ends without another preview call.
						status = NBiometricStatus.CANCELED;
					} else {
						if (connection.isFingerprintPresent()) {
							connection.capture(data);
							status = NBiometricStatus.OK;
						} else {
							status = NBiometricStatus.OBJECT_NOT_FOUND;
						}
						status = preview.preview(device, captureInfo, image, status, pParam);
					}

					if (status.isFinal()) break;

					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						// Restores the interrupt flag and treats the interruption as a cancel.
						Thread.currentThread().interrupt();
						status = NBiometricStatus.CANCELED;
					}
				}

				if (connection != null) {
					// Zero-padded to eight digits, for example 1234 becomes "00001234".
					device.serialNumber = String.format("%08d", connection.getSerialNumber());
				}
			} catch (Exception e) {
				// The exception is recorded as the last error and passed to NResult.check.
				NResult.check(NError.setLast(e));
			} finally {
				// Only an OK capture returns the image, with an extra reference taken on its
				// handle; every other outcome leaves images[0] null.
				if (status != NBiometricStatus.OK) {
					image = null;
				} else {
					NObject.ref(image.getHandle());
				}
				images[0] = image;
				// Runs even after an exception, closing the connection and clearing isCapturing so
				// later captures are not blocked.
				finishCapture(device);
			}
		}

		return status;
	}
}
