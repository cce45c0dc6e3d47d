/*
 * Plugs the IDDK iris camera SDK into the device-manager module framework as a singleton module
 * that lists scanners, reports their make, IDs and supported eye positions, and runs automatic
 * iris captures. plugInternal creates the USB permission PendingIntent and the IDDK API handle
 * that every later step needs. updateDeviceListInternal scans device IDs and wraps each one in an
 * inner device object, which probes whether the camera is binocular. captureIrisScanner takes the
 * module-wide isCapturing flag and holds the device's captureEvent monitor. It then asks for USB
 * permission, opens and starts the camera, and streams preview frames to the caller until the
 * preview returns a final status, before copying result images out and tearing everything down.
 * cancel raises a per-device flag that the capture loop polls, and non-zero IDDK results become
 * Java exceptions through setError.
 */
package com.pelnenor.devices.irisscanners.iritech.iddk;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.iritech.iddk.android.HIRICAMM;
import com.iritech.iddk.android.Iddk2000Apis;
import com.iritech.iddk.android.IddkCaptureMode;
import com.iritech.iddk.android.IddkCaptureOperationMode;
import com.iritech.iddk.android.IddkCaptureStatus;
import com.iritech.iddk.android.IddkEyeSubType;
import com.iritech.iddk.android.IddkImage;
import com.iritech.iddk.android.IddkImageFormat;
import com.iritech.iddk.android.IddkImageKind;
import com.iritech.iddk.android.IddkInteger;
import com.iritech.iddk.android.IddkQualityMode;
import com.iritech.iddk.android.IddkResult;
import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NBiometricType;
import com.pelnenor.biometrics.NEAttributes;
import com.pelnenor.biometrics.NEPosition;
import com.pelnenor.devices.NDeviceType;
import com.pelnenor.devices.impl.NDMDevice;
import com.pelnenor.devices.impl.NDMInterfaceV1;
import com.pelnenor.devices.impl.NDMModuleV1Impl;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NPixelFormat;
import com.pelnenor.io.NBuffer;
import com.pelnenor.lang.ExternalException;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton module: moduleOf makes the only instance, and the private constructor keeps any other
 * from being created. State shared by all devices lives here: isCapturing, iddkApi and
 * permissionIntent.
 */
public final class NDMIriTechIriShield extends NDMModuleV1Impl {

	private final static String TAG = NDMIriTechIriShield.class.getSimpleName();

	private static final String NDM_IRI_TECH_MAKE = "IriTech";
	private static final String MODULE_NAME = "NdmIriTechIriShield";
	private static final String MODULE_COPYRIGHT_YEARS = "2013-2018";
	private static final String PLUGIN_NAME = "IriTech IriShield";
	private static final String PLUGIN_COMPONENT_CATEGORY = "Iris Scanner";

	private static final int COMPONENT_VERSION_MAJOR = 10;
	private static final int COMPONENT_VERSION_MINOR = 0;
	private static final int MODULE_VERSION_BUILD = 0;
	private static final int MODULE_VERSION_REVISION = 0;

	/**
	 * Frame count passed to startCapture for each capture.
	 */
	private static final int REQUIRED_NUMBER_OF_FRAMES = 3;
	/**
	 * Action string shared by the PendingIntent made in plugInternal and the filter registered in
	 * requestPermission, so the permission reply reaches usbReceiver.
	 */
	private static final String ACTION_USB_PERMISSION = NDMIriTechIriShield.class.getName() + ".USB_PERMISSION";

	/**
	 * Fixed IDDK settings passed through unchanged: the first three go to startCapture and the
	 * last two to getResultImage.
	 */
	private static final IddkCaptureMode CAPTURE_MODE = new IddkCaptureMode(2);
	private static final IddkQualityMode QUALITY_MODE = new IddkQualityMode(1);
	private static final IddkCaptureOperationMode CAPTURE_OPERATION_MODE = new IddkCaptureOperationMode(1);
	private static final IddkImageKind IMAGE_KIND = new IddkImageKind(1);
	private static final IddkImageFormat IMAGE_FORMAT = new IddkImageFormat(2);

	/**
	 * A USB device counts only when its vendor ID matches and its product ID is one of the two
	 * listed values. requestPermission uses this test to pick which device to ask about.
	 */
	private static boolean isDeviceSupported(UsbDevice device) {
		return device.getVendorId() == 0x1f63 && (device.getProductId() == 0xf001 || device.getProductId() == 0xf005);
	}

	/**
	 * Zero is success and is ignored. Any other result is turned into an exception by setError,
	 * and the code that setError returns is handed to NResult.check.
	 */
	private static void check(IddkResult result) {
		if (result.getValue() != 0) NResult.check(setError(result));
	}

	/**
	 * Groups IDDK codes by the Java exception type that fits their shown messages. For example,
	 * code 9 (IO timeout) becomes an IOException and 4107 (busy capturing) becomes an
	 * IllegalStateException. The chosen exception is stored with NError.setLast, and its returned
	 * code goes back to the caller.
	 */
	private static int setError(IddkResult result) {
		Throwable exception;
		int code = result.getValue();
		String msg = getErrorMessage(result);
		switch(code) {
		case 6:
		case 8:
		case 9:
		case 10:
		case 11:
		case 21:
		case 4101:
		case 4104:
			exception = new IOException(msg);
			break;

		case 12:
		case 4097:
		case 4098:
			exception = new OutOfMemoryError(msg);
			break;

		case 14:
		case 15:
		case 17:
		case 22:
		case 4099:
		case 8196:
		case 8197:
		case 8198:
		case 8199:
		case 8200:
			exception = new IllegalArgumentException(msg);
			break;

		case 4:
		case 5:
		case 4107:
		case 12289:
		case 12292:
			exception = new IllegalStateException(msg);
			break;

		case 20:
			exception = new UnsupportedOperationException(msg);
			break;

		case 4105:
		case 4106:
		case 8193:
		case 8195:
		case 8201:
		case 8202:
		case 8203:
		case 8204:
		case 8205:
		case 8206:
		case 8207:
		case 8208:
			exception = new SecurityException(msg);
			break;

		case 1:
		case 2:
		case 3:
		case 7:
		case 13:
		case 16:
		case 18:
		case 19:
		case 23:
		case 255:
		case 4100:
		case 4102:
		case 4103:
		case 4351:
		case 8194:
		case 12290:
		case 12291:
		case 12293:
		case 12294:
		case 12295:
		case 12296:
		case 12297:
			exception = new Exception(msg);
			break;

		// Codes in no group, including ones getErrorMessage does not know, keep their raw value
		// inside an ExternalException.
		default:
			exception = new ExternalException(-90, code, msg, null);
			break;
		}

		return NError.setLast(exception);
	}

	/**
	 * Maps each IDDK result code to a fixed sentence. An unknown code falls to the default text
	 * rather than failing.
	 */
	private static String getErrorMessage(IddkResult result) {
		switch (result.getValue())
		{
		case 1:
			return "The function failed.";
		case 2:
			return "No device can be found.";
		case 3:
			return "The device cannot be opened or cannot be configured after successfully opened.";
		case 4:
			return "Device is not open.";
		case 5:
			return "Device has already been open.";
		case 6:
			return "Device cannot be accessed. Maybe it is occupied by another process.";
		case 7:
			return "A device cannot be opened since the specified number of open devices exceeds the maximum allowed limit.";
		case 8:
			return "The device cannot be accessed or it fails to perform an IO operation.";
		case 9:
			return "An IO takes longer than a pre-defined timeout value.";
		case 10:
			return "The IO data received from device is invalid or different from the expected data. Maybe there is some data corruption or unsynchronization between the device and the host system.";
		case 11:
			return "A specific image format is not supported.";
		case 12:
			return "The library cannot allocate memory.";
		case 13:
			return "A memory area is invalid or corrupted.";
		case 14:
			return "Invalid deviceHandle value.";
		case 15:
			return "Invalid parameters.";
		case 16:
			return "The device fails to be authenticated.";
		case 17:
			return "The minimum required buffer needed for a specific function is not available.";
		case 18:
			return "There is an incompatible version.";
		case 19:
			return "The thread fails to be created.";
		case 20:
			return "The specific command is unsupported.";
		case 21:
			return "The image is corrupted.";
		case 22:
			return "The eye subtype is not correct.";
		case 23:
			return "Unrecognized device.";
		case 255:
			return "Unexpected error.";
		case 4097:
			return "The device is out of memory.";
		case 4098:
			return "The device does not have enough memory for the requested function.";
		case 4099:
			return "The minimum required buffer needed for the requested function is not available.";
		case 4100:
			return "The license is invalid.";
		case 4101:
			return "The device cannot access its peripheral.";
		case 4102:
			return "The device cannot find a specific library module.";
		case 4103:
			return "The device cannot find a specific process.";
		case 4104:
			return "Invalid data format.";
		case 4105:
			return "The function is disabled by an administrator.";
		case 4106:
			return "The device is locked by an administrator. All functions except capture-related ones are enabled.";
		case 4107:
			return "The device cannot perform the requested function because it is busy with capturing process. Some functions are allowed only when there is no capturing process going on.";
		case 4351:
			return "The device encounters an unexpected exception.";
		case 8193:
			return "A specific cryptography function fails to be performed.";
		case 8194:
			return "The security module fails to be initialized.";
		case 8195:
			return "Cryptography password does not match.";
		case 8196:
			return "Bad cryptography data length.";
		case 8197:
			return "Bad cryptography data.";
		case 8198:
			return "Bad cryptography algorithm.";
		case 8199:
			return "Bad cryptography key.";
		case 8200:
			return "Bad signature.";
		case 8201:
			return "Encryption error.";
		case 8202:
			return "Decryption error.";
		case 8203:
			return "Key import error.";
		case 8204:
			return "Key export error.";
		case 8205:
			return "Key generation error.";
		case 8206:
			return "Hashing error.";
		case 8207:
			return "Signing error.";
		case 8208:
			return "The function requires Superuser's or Administrator's privileges.";
		case 12289:
			return "The camera has not been initialized yet.";
		case 12290:
			return "The device cannot access to its iris camera(s).";
		case 12291:
			return "The capture process fails to start/stop.";
		case 12292:
			return "Quality Measurement module has not been initialized yet.";
		case 12293:
			return "There is no iris frame available.";
		case 12294:
			return "No qualified frame found.";
		case 12295:
			return "The image for the right eye is unqualified.";
		case 12296:
			return "The image for the left eye is unqualified.";
		case 12297:
			return "Image compression failed.";
		default:
			return "Unknown IDDK error occured";
		}
	}

	/**
	 * True when called on the main looper thread. usbReceiver is registered without a handler, so
	 * Android delivers its broadcast on the main thread. A wait on that thread would therefore
	 * block the very callback that ends it.
	 */
	private static boolean isUIThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	/**
	 * Lazily created by moduleOf under the class lock, so concurrent first calls still yield one
	 * instance.
	 */
	private static NDMIriTechIriShield instance;

	public static synchronized NModule moduleOf() {
		if (instance == null) {
			instance = new NDMIriTechIriShield();
		}
		return instance.getModule();
	}

	/**
	 * Module-wide, not per device: while it is true, a second capture on any device is refused and
	 * updateDeviceListInternal skips rescanning. It is volatile so cancel and the device list see
	 * the latest value without taking the module lock.
	 */
	private volatile boolean isCapturing = false;

	/**
	 * Both are set by plugInternal and cleared by unplugInternal. Device construction, listing,
	 * permission requests and capture all dereference them, so each of these needs the module
	 * plugged in.
	 */
	private Iddk2000Apis iddkApi = null;
	private PendingIntent permissionIntent = null;

	private NDMIriTechIriShield() {
	}

	/**
	 * Returns whether the app holds permission for the first supported USB device found, and
	 * throws IllegalStateException when none is attached. The receiver stays registered for the
	 * whole call and is unregistered in finally, even when the lookup throws.
	 */
	private boolean requestPermission() {
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		NCore.getContext().registerReceiver(usbReceiver, filter);
		UsbManager usbManager = (UsbManager) NCore.getContext().getSystemService(Context.USB_SERVICE);
		try {
			UsbDevice device;
			HashMap<String, UsbDevice> usbDevs = usbManager.getDeviceList();
			// HashMap iteration order is unspecified, so when several supported devices are
			// attached, the one chosen here can be any of them.
			Iterator<UsbDevice> deviceIterator = usbDevs.values().iterator();
			while (true) {
				if (!deviceIterator.hasNext()) {
					throw new IllegalStateException("No supported devices found.");
				}
				device = deviceIterator.next();
				if (isDeviceSupported(device)) {
					break;
				}
			}

			// The request and the wait happen inside one monitor on permissionIntent. usbReceiver
			// needs that same monitor to notify, so its reply cannot slip in between the request
			// and wait() and be lost.
			if (!usbManager.hasPermission(device)) {
				synchronized (permissionIntent) {
					usbManager.requestPermission(device, permissionIntent);

					// On the UI thread nothing waits, so when permission was missing, the result
					// below reflects the state right after asking.
					if (!isUIThread()) {
						try {
							permissionIntent.wait();
						} catch (InterruptedException e) {
							Log.w(TAG, "Thread was interrupted while waiting for device permission.", e);
						}
					}
				}
			}

			return usbManager.hasPermission(device);
		} finally {
			NCore.getContext().unregisterReceiver(usbReceiver);
		}
	}

	/**
	 * Wraps one IDDK device ID. deviceHandle is reused by every open and close for this ID, and
	 * captureEvent is the monitor held for a whole capture. cancelCapturing is the flag cancel
	 * raises, and pCaptureParam records the caller parameter of the latest capture so cancel and
	 * free can match it.
	 */
	private final class NDMIriTechIriShieldDevice extends NDMDevice {
		private final String deviceId;
		private final HIRICAMM deviceHandle;
		private final NEPosition[] supportedPositions;
		private Object captureEvent;
		private volatile boolean cancelCapturing;
		private Pointer pCaptureParam;

		NDMIriTechIriShieldDevice(String deviceId) {
			this.deviceId = deviceId;
			this.deviceHandle = new HIRICAMM();
			IddkInteger isBino = new IddkInteger();
			// Opens the device only long enough to ask whether it is binocular, then closes it
			// again. If opening fails, the query is skipped and the position list depends on the
			// untouched IddkInteger.
			if (iddkApi.openDevice(deviceId, deviceHandle).intValue() == 0) {
				iddkApi.Iddk_IsBinocular(deviceHandle, isBino);
				iddkApi.closeDevice(deviceHandle);
			}
			// A binocular device reports LEFT, RIGHT and BOTH; any other result reports only
			// UNKNOWN.
			if (isBino.getValue() == 1) {
				this.supportedPositions = new NEPosition[] { NEPosition.LEFT, NEPosition.RIGHT, NEPosition.BOTH };
			} else {
				this.supportedPositions = new NEPosition[] { NEPosition.UNKNOWN };
			}
			this.captureEvent = new Object();
		}
	}

	/**
	 * Wakes any thread waiting in requestPermission once the permission reply arrives, whether
	 * permission was granted or denied. requestPermission then reads the outcome from UsbManager.
	 */
	private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (permissionIntent) {
					permissionIntent.notifyAll();
				}
			}
		}
	};

	/**
	 * Acts only when a capture is running and the given parameter equals the one that capture
	 * stored, so a stale or foreign parameter is ignored. captureIrisScanner reads the flag once
	 * per loop pass and then stops with CANCELED.
	 */
	private void cancel(NDMIriTechIriShieldDevice device, Pointer pParam) {
		if (isCapturing && pParam != null && pParam.equals(device.pCaptureParam)) {
			device.cancelCapturing = true;
			// Blocks until the running capture releases the device lock
			synchronized (device.captureEvent) {
				// The reset comes after the monitor is acquired, so the next capture on this
				// device starts with the flag clear.
				device.cancelCapturing = false;
			}
		}
	}

	/**
	 * Clears the module-wide flag at the end of every capture, successful or not, because
	 * captureIrisScanner calls it from finally.
	 */
	private void finishCapture(NDMIriTechIriShieldDevice device) {
		if (device == null) {
			throw new NullPointerException("device");
		}
		isCapturing = false;
	}

	@SuppressWarnings("unused")
	@Override
	protected void free(NDMDevice value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		NDMIriTechIriShieldDevice device = (NDMIriTechIriShieldDevice) value;
		cancel(device, device.pCaptureParam);
	}

	@SuppressWarnings("unused")
	@Override
	protected void plugInternal(String directory) {
		if (NCore.getContext() == null) {
			throw new NullPointerException(
					"Android context is not set. Use NCore.setContext()");
		}
		if (Build.VERSION.SDK_INT < 19) {
			throw new UnsupportedOperationException(
					"Android API Level is lower than minimum required API 19");
		}
		permissionIntent = PendingIntent
				.getBroadcast(NCore.getContext(), 0, new Intent(ACTION_USB_PERMISSION), 0);
		iddkApi = Iddk2000Apis.getInstance(NCore.getContext());
		updateDeviceList();
	}

	@Override
	protected void unplugInternal() {
		// After this, listing and capturing cannot work until plugInternal runs again.
		this.permissionIntent = null;
		this.iddkApi = null;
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

	@SuppressWarnings("unused")
	@Override
	public EnumSet<NDeviceType> getSupportedDeviceTypes() {
		return EnumSet.of(NDeviceType.IRIS_SCANNER);
	}

	@SuppressWarnings("unused")
	@Override
	public List<NDMDevice> updateDeviceListInternal() {
		List<NDMDevice> devices = new ArrayList<NDMDevice>();
		if (isCapturing) {
			devices = getDevices();
		} else {
			ArrayList<String> deviceDescs = new ArrayList<String>();
			IddkResult ret = iddkApi.scanDevices(deviceDescs);
			if(ret.intValue() == 0) {
				for(String name : deviceDescs) {
					boolean found = false;
					for(NDMDevice ndmDevice : getDevices()) {
						if(ndmDevice instanceof NDMIriTechIriShieldDevice && ((NDMIriTechIriShieldDevice) ndmDevice).deviceId.equals(name)) {
							found = true;
							devices.add(ndmDevice);
							break;
						}
					}
					if(!found) {
						devices.add(new NDMIriTechIriShieldDevice(name));
					}
				}
			}
		}
		return devices;
	}

	@SuppressWarnings("unused")
	@Override
	public EnumSet<NDeviceType> getDeviceType(Pointer pDevice) {
		return EnumSet.of(NDeviceType.IRIS_SCANNER);
	}

	@Override
	public String getDeviceId(Pointer pDevice) {
		NDMIriTechIriShieldDevice device = NDMIriTechIriShieldDevice.fromHandle(pDevice, NDMIriTechIriShieldDevice.class);
		// The ID and the display name are the same text: the make, a space and the IDDK device ID.
		return String.format("%s %s", NDM_IRI_TECH_MAKE, device.deviceId);
	}

	@Override
	public String getDeviceDisplayName(Pointer pDevice) {
		NDMIriTechIriShieldDevice device = NDMIriTechIriShieldDevice.fromHandle(pDevice, NDMIriTechIriShieldDevice.class);
		return String.format("%s %s", NDM_IRI_TECH_MAKE, device.deviceId);
	}

	@SuppressWarnings("unused")
	@Override
	public String getDeviceMake(Pointer pDevice) {
		return NDM_IRI_TECH_MAKE;
	}

	@Override
	public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {
		NDMIriTechIriShieldDevice device = NDMIriTechIriShieldDevice.fromHandle(pDevice,
				NDMIriTechIriShieldDevice.class);
		cancel(device, pParam);
	}

	@SuppressWarnings("unused")
	@Override
	public EnumSet<NBiometricType> getBiometricDeviceBiometricType(Pointer pDevice) {
		return EnumSet.of(NBiometricType.IRIS);
	}

	@SuppressWarnings("unused")
	@Override
	public NEPosition[] getIrisScannerSupportedPositions(Pointer pDevice) {
		// Returns the array chosen when the device object was built; the device is not queried
		// again.
		return NDMIriTechIriShieldDevice.fromHandle(pDevice, NDMIriTechIriShieldDevice.class).supportedPositions;
	}

	/**
	 * Only automatic capture is supported. Returns the final status from the preview callback and
	 * fills images[0..numImages). rImageCount receives the number of filled images, which stays
	 * zero unless the status is OK.
	 */
	@SuppressWarnings("unused")
	@Override
	public NBiometricStatus captureIrisScanner(Pointer pDevice, NObject captureInfo, NEPosition position,
			NEPosition[] arMissingPositions, boolean automatic, int timeoutMilliseconds, NEAttributes[] objects,
			NImage[] images, int imagesLength, IntByReference rImageCount, NDMInterfaceV1.IrisScannerPreview preview, Pointer pParam) {

		NDMIriTechIriShieldDevice device = NDMIriTechIriShieldDevice.fromHandle(pDevice,
				NDMIriTechIriShieldDevice.class);

		if (!automatic) {
			throw new UnsupportedOperationException("Module does not support non-automatic capturing");
		}

		// Checking and setting the flag under the module lock means two concurrent calls, even on
		// different devices, cannot both start.
		synchronized (this) {
			if (isCapturing)
				throw new IllegalStateException("Scanner is already capturing");
			isCapturing = true;
		}

		NBiometricStatus status = NBiometricStatus.NONE;
		NImage[] internalImages = null;
		boolean deviceOpened = false;
		boolean cameraInitialized = false;
		boolean captureStarted = false;

		// Holding captureEvent for the whole capture makes cancel, which also takes it, block
		// until teardown has finished.
		synchronized (device.captureEvent) {
			try {
				isCapturing = true;
				// Recorded so cancel can tell whether a request targets this capture.
				device.pCaptureParam = pParam;

				if (!requestPermission()) {
					throw new IllegalStateException("Permissions were not granted");
				}

				int positionType;
				// The number of available parts picks both the IDDK eye subtype and the image
				// count. A single LEFT part gives subtype 2 and one image, a single RIGHT part
				// gives 1, and any other single part gives 0. Two parts give subtype 3 and two
				// images, and any other count is unsupported.
				NEPosition[] availablePositions = position.getAvailableParts(arMissingPositions);
				int numImages = availablePositions.length;

				if (numImages == 1) {
					switch (availablePositions[0]) {
					case LEFT:
						positionType = 2;
						break;
					case RIGHT:
						positionType = 1;
						break;
					default:
						positionType = 0;
						break;
					}
				} else if (availablePositions.length == 2) {
					positionType = 3;
					// With two images, attributes for LEFT point at image index 1, and RIGHT or
					// UNKNOWN at index 0.
					for(NEAttributes attr : objects) {
						switch (attr.getPosition()) {
							case LEFT:
								attr.setImageIndex(1);
								break;
							case RIGHT:
								attr.setImageIndex(0);
								break;
							case UNKNOWN:
								attr.setImageIndex(0);
								break;
							default:
								break;
						}
					}
				} else {
					throw new UnsupportedOperationException();
				}
				// The caller's images array length must equal the image count derived above, for
				// example 2 for two parts.
				if (numImages != imagesLength) {
					throw new IllegalArgumentException("Invalid length of images");
				}

				internalImages = new NImage[numImages];

				// Each flag is set only after its step succeeds, so finally undoes exactly the
				// steps that were done, in reverse order.
				check(iddkApi.openDevice(device.deviceId, device.deviceHandle));
				deviceOpened = true;
				check(iddkApi.initCamera(device.deviceHandle, null, null));
				cameraInitialized = true;
				check(iddkApi.startCapture(device.deviceHandle, CAPTURE_MODE, REQUIRED_NUMBER_OF_FRAMES, QUALITY_MODE,
						CAPTURE_OPERATION_MODE, new IddkEyeSubType(positionType), true, null));
				captureStarted = true;

				IddkCaptureStatus captureStatus = new IddkCaptureStatus();
				ArrayList<IddkImage> iddkImages = new ArrayList<IddkImage>();
				IddkInteger maxEyeSubtypes = new IddkInteger();
				IddkResult result;
				// Each pass polls the cancel flag, fetches a stream frame, maps the capture status
				// and lets the preview callback decide the status. The loop ends once that status
				// is final.
				do {
					if (device.cancelCapturing) {
						status = NBiometricStatus.CANCELED;
						break;
					}

					result = iddkApi.getStreamImage(device.deviceHandle, iddkImages, maxEyeSubtypes, captureStatus);
					// When the stream call fails, the status is read directly instead, and that
					// call's result goes through check.
					if (result.intValue() != 0) {
						check(iddkApi.getCaptureStatus(device.deviceHandle, captureStatus));
					}
					// Status 1 maps to OBJECT_NOT_FOUND, 2 to NONE, 3 to OK and 5 to CANCELED;
					// every other value maps to BAD_OBJECT. The preview callback may still
					// override the result.
					switch(captureStatus.getValue()) {
					case 1:
						status = NBiometricStatus.OBJECT_NOT_FOUND;
						break;

					case 2:
						status = NBiometricStatus.NONE;
						break;

					case 3:
						status = NBiometricStatus.OK;
						break;

					case 5:
						status = NBiometricStatus.CANCELED;
						break;

					default:
						status = NBiometricStatus.BAD_OBJECT;
						break;
					}

					// Preview images are replaced only when enough frames arrived, and earlier
					// wrappers are disposed first. Otherwise the previous set, or nulls on the
					// first passes, is passed to the preview again.
					if(iddkImages != null && iddkImages.size() >= numImages && maxEyeSubtypes.getValue() > 0) {
						for (NImage image : internalImages) {
							if (image != null) {
								image.dispose();
							}
						}

						for(int i = 0; i < numImages; ++i) {
							IddkImage iddkImage = iddkImages.get(i);
							// Each frame is wrapped as 8-bit grayscale with a stride equal to the
							// width, one byte per pixel.
							internalImages[i] = NImage.getWrapper(NPixelFormat.GRAYSCALE_8U, iddkImage.getImageWidth(), iddkImage.getImageHeight(), iddkImage.getImageWidth(), NBuffer.fromArray(iddkImage.getImageData()));
						}
					}

					status = preview.preview(device, captureInfo, internalImages, status, pParam);
				} while (!status.isFinal());

				int imageCount = 0;
				// Result images are fetched only after an OK status; a canceled or failed capture
				// returns with rImageCount 0.
				if (status == NBiometricStatus.OK) {
					ArrayList<IddkImage> iddkFinalImages = new ArrayList<IddkImage>();
					IddkInteger maxSubtypes = new IddkInteger();
					IddkResult res = iddkApi.getResultImage(device.deviceHandle, IMAGE_KIND, IMAGE_FORMAT, (byte) 1,
							iddkFinalImages, maxSubtypes);
					// Unqualified left or right eye images are still accepted
					if(res.getValue() != 0 && 
							res.getValue() != 12296 && 
							res.getValue() != 12295){
						NResult.check(setError(res));
					}
					// Fewer subtypes than requested images would leave slots unfilled, so the
					// capture fails here instead.
					if (maxSubtypes.getValue() < numImages) {
						throw new IllegalArgumentException("Invalid eye subtype count");
					}

					for(int i = 0; i < numImages; ++i) {
						IddkImage iddkFinalImage = iddkFinalImages.get(i);
						images[i] = NImage.fromData(NPixelFormat.GRAYSCALE_8U, iddkFinalImage.getImageWidth(),
								iddkFinalImage.getImageHeight(), iddkFinalImage.getImageWidth(), iddkFinalImage.getImageWidth(),
								ByteBuffer.wrap(iddkFinalImage.getImageData()));
						// imageCount counts only the images copied in this loop, so on success
						// rImageCount equals numImages.
						NObject.ref(images[i].getHandle());
						imageCount++;
					}
				}
				rImageCount.setValue(imageCount);

				return status;
			} finally {
				// Teardown disposes the preview wrappers, then undoes capture, camera and device
				// in reverse order of setup, and finally clears the module-wide flag. It runs even
				// when a step above threw.
				if (internalImages != null) {
					for (NImage image : internalImages) {
						if (image != null) {
							image.dispose();
						}
					}
				}
				if(captureStarted) {
					iddkApi.stopCapture(device.deviceHandle);
				}
				if(cameraInitialized) {
					iddkApi.deinitCamera(device.deviceHandle);
				}
				if(deviceOpened) {
					iddkApi.closeDevice(device.deviceHandle);
				}
				finishCapture(device);
			}
		}
	}
}
