/*
 * Exposes USB fingerprint scanners to the device framework and captures grayscale finger images
 * from them through the JSGFPLib library on Android. moduleOf builds the single module instance;
 * plugInternal then creates the USB permission PendingIntent and lists devices, and
 * updateDeviceListInternal keeps existing device objects by USB device id. A capture claims the
 * module-wide isCapturing flag, calls init to create the shared library, obtain USB permission and
 * read the image size, and then polls GetImage and passes each frame to the preview callback until
 * a final status. finishCapture closes the device afterwards, and native result codes become
 * exceptions through check and setError.
 */
package com.pelnenor.devices.fscanners.secugen;

import SecuGen.FDxSDKPro.JSGFPLib;
import SecuGen.FDxSDKPro.SGDeviceInfoParam;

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
import com.pelnenor.lang.ExternalException;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.sun.jna.Pointer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * The library handle and the capturing flag are instance fields shared by every device, so only
 * one capture can run at a time across the whole module.
 */
public final class NDMSecuGen extends NDMModuleV1Impl {

	////////////////////////////////////////////////////////////////////////////////

	private final static int COMPONENT_VERSION_MAJOR = 10;
	private final static int COMPONENT_VERSION_MINOR = 0;

	////////////////////////////////////////////////////////////////////////////////

	private static final String MODULE_NAME = "NdmSecuGen";
	private static final int MODULE_VERSION_BUILD = 0, MODULE_VERSION_REVISION = 0;
	private static final String MODULE_COPYRIGHT_YEARS = "2013-2018";

	////////////////////////////////////////////////////////////////////////////////

	private static NDMSecuGen instance;

	private static final String NDM_SECUGEN_MAKE = "SecuGen";

	private static final String TAG = NDMSecuGen.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * The PendingIntent built in plugInternal and the filter in requestPermission both use this
	 * action, so usbReceiver reacts only to this module's permission replies.
	 */
	private static final String ACTION_USB_PERMISSION = NDMSecuGen.class.getName() + ".USB_PERMISSION";

	/**
	 * Vendor, product and device ids are copied when the object is made and never change. init
	 * fills the image size and sets initialized. serialNumber stays "" until a capture reaches the
	 * end of its polling loop.
	 */
	private final class NDMSecuGenDevice extends NDMDevice {
		private final UsbDevice device;
		private final int deviceId;
		private final int vendorId;
		private final int productId;
		private String serialNumber;
		private boolean initialized;
		private int imageWidth;
		private int imageHeight;
		private float imageResolution;
		/**
		 * volatile because cancel sets it on another thread while the capture loop reads it on
		 * each pass.
		 */
		private volatile boolean cancelCapturing;
		private Pointer pCaptureParam;
		/**
		 * Lock held for the whole capture; cancel synchronizes on it to wait until the capture has
		 * released it.
		 */
		private Object captureEvent;

		NDMSecuGenDevice(UsbDevice device) {
			this.device = device;
			this.deviceId = device.getDeviceId();
			this.vendorId = device.getVendorId();
			this.productId = device.getProductId();
			this.captureEvent = new Object();
			this.serialNumber = "";
		}
	}

	private static final String PLUGIN_COMPONENT_CATEGORY = "Fingerprint Scanner";
	private static final String PLUGIN_NAME = "SecuGen";

	/**
	 * Module-wide rather than per device, so a capture on one scanner blocks captures on all
	 * others.
	 */
	private volatile boolean isCapturing = false;
	/**
	 * Null until the first init and again after free; init rebuilds it when it is null.
	 */
	private JSGFPLib sgfplib = null;
	/**
	 * Serves both as the broadcast sent with the permission request and as the monitor that
	 * requestPermission waits on and usbReceiver notifies; null before plugInternal runs and after
	 * unplugInternal.
	 */
	private PendingIntent permissionIntent = null;

	private NDMSecuGen() {
		// private constructor
	}

	/**
	 * Returns true only for the listed vendor and product pairs; updateDeviceListInternal uses it
	 * to decide which attached USB devices to report.
	 */
	private static boolean isDeviceSupported(int vendorId, int productId) {
		if ((vendorId == 0x1162) && (productId == 0x2000)) // Hamster IV (SU04P)
			return true;
		else if ((vendorId == 0x1162) && (productId == 0x1000)) // Hamster Plus (03P)
			return true;
		else if ((vendorId == 0x1162) && (productId == 0x2200)) // Hamster Plus Duo
			return true;
		else if ((vendorId == 0x1162) && (productId == 0x2201)) // Hamster Plus HUPx
			return true;
		else if ((vendorId == 0x1162) && (productId == 0x2201)) // Hamster Plus HUPx
			return true;
		return false;
	}

	/**
	 * A code of 0 means success and is ignored; any other code is recorded by setError and its
	 * result is passed to NResult.check.
	 */
	private static void check(long res) {
		if (res != 0L) {
			NResult.check(setError(res));
		}
	}

	/**
	 * Picks a Java exception type for the native code, with the text from getErrorMessage, and
	 * records it through NError.setLast. For example, code 54 becomes a TimeoutException with
	 * "Function timeout", while a code without a branch, such as 55, becomes an ExternalException
	 * that carries the number and the "Device not found" message.
	 */
	private static int setError(long code) {
		String message = getErrorMessage(code);
		Throwable cause = null;
		if (code == 2L || code == 1L) {
			cause = new Exception(message);
		} else if (code == 52L) {
			cause = new Exception(message);
		} else if (code == 60L) {
			cause = new Exception(message);
		} else if (code == 51L) {
			cause = new Exception(message);
		} else if (code == 56L) {
			cause = new Exception(message);
		} else if (code == 3L) {
			cause = new IllegalArgumentException(message);
		} else if (code == 59L) {
			cause = new IllegalStateException(message);
		} else if (code == 58L) {
			cause = new IOException(message);
		} else if (code == 5L) {
			cause = new FileNotFoundException(message);
		} else if (code == 7L) {
			cause = new FileNotFoundException(message);
		} else if (code == 6L) {
			cause = new FileNotFoundException(message);
		} else if (code == 4L || code == 61L) {
			cause = new UnsupportedOperationException(message);
		} else if (code == 54L) {
			cause = new TimeoutException(message);
		} else {
			cause = new ExternalException((int) code, getErrorMessage(code));
		}
		return NError.setLast(cause);
	}

	/**
	 * Codes without a branch, including 0, get the generic unknown-error message.
	 */
	private static String getErrorMessage(long code) {
		String message;

		if (code == 1L) {
			message = "Creation of device failed";
		} else if (code == 2L) {
			message = "Function failed";
		} else if (code == 3L) {
			message = "An invalid parameter has been used";
		} else if (code == 4L) {
			message = "Parameter or function not used";
		} else if (code == 5L) {
			message = "Dll load failed";
		} else if (code == 6L) {
			message = "Device driver loading failed";
		} else if (code == 7L) {
			message = "Algorithm DLL loading failed";
		} else if (code == 51L) {
			message = "Cannot find driver sys file";
		} else if (code == 52L) {
			message = "Chip initialization failed";
		} else if (code == 53L) {
			message = "Line dropped";
		} else if (code == 54L) {
			message = "Function timeout";
		} else if (code == 55L) {
			message = "Device not found";
		} else if (code == 56L) {
			message = "Driver file load failed";
		} else if (code == 57L) {
			message = "Wrong image";
		} else if (code == 58L) {
			message = "Lack of USB bandwidth";
		} else if (code == 59L) {
			message = "Device is already opened";
		} else if (code == 60L) {
			message = "Failed to get serial number";
		} else if (code == 61L) {
			message = "Unsupported device";
		} else if (code == 201L) {
			message = "Device JNI library loading failed";
		} else {
			message = "Unknown SecuGen API error occured";
		}
		return message;
	}

	/**
	 * requestPermission calls this so it never waits on the main thread. A receiver registered
	 * without a handler runs on the main thread, so a wait there would block the very broadcast
	 * that should end it.
	 */
	private static boolean isUIThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	/**
	 * Synchronized so that concurrent first calls share one instance instead of each creating
	 * their own.
	 */
	public static synchronized NModule moduleOf() {
		if (instance == null) {
			instance = new NDMSecuGen();
		}

		return instance.getModule();
	}

	/**
	 * Uses the same vendor and product pairs as isDeviceSupported and returns "Unknown" for any
	 * other pair; the id, display name and model getters all build on this.
	 */
	private String getDeviceModelInternal(NDMSecuGenDevice device) {
		String result;
		if ((device.vendorId == 0x1162) && (device.productId == 0x2000)) // Hamster IV (SU04P)
			result = "Hamster IV SDU04P";
		else if ((device.vendorId == 0x1162) && (device.productId == 0x1000)) // Hamster Plus (03P)
			result = "Hamster Plus SDU03P";
		else if ((device.vendorId == 0x1162) && (device.productId == 0x2200)) // Hamster Plus Duo
			result = "Hamster Plus Duo";
		else if ((device.vendorId == 0x1162) && (device.productId == 0x2201)) // Hamster Plus HUPx
			result = "Hamster Plus HUPx";
		else
			result = "Unknown";
		return result;
	}

	/**
	 * usbReceiver is registered only for the length of this call and the finally block always
	 * unregisters it. The request is sent while this thread holds the permissionIntent lock, and
	 * the receiver must take the same lock before it can notify, so the reply cannot arrive before
	 * the wait begins. The result is read again from UsbManager, so a denial, an interrupted wait
	 * or a call on the UI thread with no earlier grant returns false.
	 */
	private boolean requestPermission() {
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		NCore.getContext().registerReceiver(usbReceiver, filter);
		try {
			UsbDevice device = sgfplib.GetUsbDevice();
			if (!sgfplib.GetUsbManager().hasPermission(device)) {
				synchronized (permissionIntent) {
					sgfplib.GetUsbManager().requestPermission(device, permissionIntent);
					// wait for the permission broadcast unless running on the UI thread
					if (!isUIThread())
						try {
							permissionIntent.wait();
						} catch (InterruptedException e) {
							Log.w(TAG, "Thread was interrupted while waiting for device permission.", e);
						}
				}
			}
			return sgfplib.GetUsbManager().hasPermission(device);
		} finally {
			NCore.getContext().unregisterReceiver(usbReceiver);
		}
	}

	/**
	 * Runs at the start of every capture but does its work only when this device has not been set
	 * up yet or the shared library was cleared by free. Any earlier library instance is closed
	 * before a new one is created. If Init or the permission step fails, it throws before
	 * initialized is set, so the next capture tries again. The width, height and DPI read here
	 * size the capture buffer and image.
	 */
	private void init(NDMSecuGenDevice device) {
		if (device == null) {
			throw new NullPointerException("device");
		}
		if (!device.initialized || sgfplib == null) {
			// The library instance is a module field shared by all devices. It is created here on
			// a device's first capture, or again after it was cleared in free.
			if (sgfplib != null) {
				sgfplib.Close();
			}
			sgfplib = new JSGFPLib((UsbManager) NCore.getContext().getSystemService(Context.USB_SERVICE));
			check(sgfplib.Init(255L));
			if (!requestPermission()) {
				throw new IllegalStateException("Permissions were not granted");
			}
			SGDeviceInfoParam deviceInfo = new SGDeviceInfoParam();
			check(sgfplib.GetDeviceInfo(deviceInfo));
			device.imageWidth = deviceInfo.imageWidth;
			device.imageHeight = deviceInfo.imageHeight;
			device.imageResolution = deviceInfo.imageDPI;
			device.initialized = true;
		}
	}

	/**
	 * Acts only when a capture is running and pParam matches the one that capture stored;
	 * otherwise the call does nothing. After raising the flag, the synchronized block waits until
	 * the capture has released captureEvent, and then clears the flag so the next capture does not
	 * start out cancelled.
	 */
	private void cancel(NDMSecuGenDevice device, Pointer pParam) {
		if (isCapturing && pParam != null && pParam.equals(device.pCaptureParam)) {
			device.cancelCapturing = true;
			synchronized (device.captureEvent) {
				device.cancelCapturing = false;
			}
		}
	}

	/**
	 * Called from the capture's finally block, so the device opened by OpenDevice is closed and
	 * isCapturing is released even when the capture throws. The library itself stays open and
	 * later captures reuse it.
	 */
	private void finishCapture(NDMSecuGenDevice device) {
		if (device == null) {
			throw new NullPointerException("device");
		}
		if (null != sgfplib) {
			sgfplib.CloseDevice();
		}
		this.isCapturing = false;
	}

	/**
	 * First cancels any capture that is running with this device's stored parameter, which waits
	 * until that capture ends. Only then are the shared library closed and cleared, so every
	 * device's next capture rebuilds it in init.
	 */
	@Override
	protected void free(NDMDevice value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		final NDMSecuGenDevice device = (NDMSecuGenDevice) value;
		cancel(device, device.pCaptureParam);
		if (sgfplib != null) {
			sgfplib.Close();
			sgfplib = null;
		}

	}

	/**
	 * Needs a context set through NCore and API level 19 or later. On the two listed manufacturers
	 * it only logs, so permissionIntent is never created and no device discovery runs.
	 */
	@Override
	protected void plugInternal(String directory) {
		if (NCore.getContext() == null) {
			throw new NullPointerException("Android context is not set. Use NCore.setContext()");
		}
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			throw new UnsupportedOperationException("Android API Level is lower than minimum required API 19");
		}
		String manufancturer = android.os.Build.MANUFACTURER.toLowerCase();
		if ("saral".equals(manufancturer) || "aratek".equals(manufancturer)) {
			Log.d(TAG, "Module is not loaded on Saral and Aratek devices. Aratek scanner module is used insted.");
		} else {
			permissionIntent = PendingIntent.getBroadcast(NCore.getContext(), 0, new Intent(ACTION_USB_PERMISSION), 0);
			updateDeviceList();
		}
	}

	@Override
	protected void unplugInternal() {
		// Drops the permission intent; a later plugInternal creates a new one.
		permissionIntent = null;
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	protected String getModuleName() {
		return MODULE_NAME;
	}

	// Copyright years.
	@Override
	protected String getModuleCopyrightYears() {
		return MODULE_COPYRIGHT_YEARS;
	}

	// Component major version.
	@Override
	protected int getComponentVersionMajor() {
		return COMPONENT_VERSION_MAJOR;
	}

	// Component minor version.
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

	/**
	 * On the two listed manufacturers, and while a capture is running, this returns the current
	 * list unchanged, so a device object in use is never replaced. Otherwise the list is rebuilt
	 * from UsbManager: each supported USB device reuses the existing object with the same
	 * deviceId, which keeps its initialized state and serial number, and gets a new object only if
	 * none matches. Devices that are no longer attached fall out of the list.
	 */
	@Override
	public List<NDMDevice> updateDeviceListInternal() {
		List<NDMDevice> devices;
		String manufancturer = android.os.Build.MANUFACTURER.toLowerCase();
		if ("saral".equals(manufancturer) || "aratek".equals(manufancturer)) {
			devices = getDevices();
		} else {
			devices = new ArrayList<>();
			if (isCapturing) {
				devices = getDevices();
			} else {
				UsbManager mUsbManager = (UsbManager) NCore.getContext().getSystemService(Context.USB_SERVICE);
				HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
				Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
				while (deviceIterator.hasNext()) {
					UsbDevice usbDevice = deviceIterator.next();
					boolean check = false;
					if (isDeviceSupported(usbDevice.getVendorId(), usbDevice.getProductId())) {
						for (NDMDevice ndmDevice : getDevices()) {
							if (ndmDevice instanceof NDMSecuGenDevice) {
								if (((NDMSecuGenDevice) ndmDevice).deviceId == usbDevice.getDeviceId()) {
									check = true;
									devices.add(ndmDevice);
									break;
								}
							}
						}
						if (!check) {
							devices.add(new NDMSecuGenDevice(usbDevice));
						}
					}
				}
			}
		}
		return devices;
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	public EnumSet<NDeviceType> getDeviceType(Pointer pDevice) {
		EnumSet<NDeviceType> result = EnumSet.of(NDeviceType.FINGER_SCANNER);
		return result;
	}

	/**
	 * Formats make, model and USB device id; a device whose id is 1003 gets a string ending in "
	 * #1003", so two scanners of the same model get different ids.
	 */
	@Override
	public String getDeviceId(Pointer pDevice) {
		String result;
		final NDMSecuGenDevice device = NDMDevice.fromHandle(pDevice, NDMSecuGenDevice.class);
		result = String.format("%s %s #%d", NDM_SECUGEN_MAKE, getDeviceModelInternal(device), device.deviceId);
		return result;
	}

	/**
	 * Returns "" until a capture on this device has reached the serial-number read after its
	 * polling loop.
	 */
	@Override
	public String getDeviceSerialNumber(Pointer pDevice) {
		String result = "";
		final NDMSecuGenDevice device = NDMDevice.fromHandle(pDevice, NDMSecuGenDevice.class);
		result = device.serialNumber;
		return result;

	}

	@Override
	public String getDeviceDisplayName(Pointer pDevice) {
		String result = "";
		final NDMSecuGenDevice device = NDMDevice.fromHandle(pDevice, NDMSecuGenDevice.class);
		result = String.format("%s %s", NDM_SECUGEN_MAKE, getDeviceModelInternal(device));
		return result;
	}

	@Override
	public String getDeviceMake(Pointer pDevice) {
		String result = "";
		result = NDM_SECUGEN_MAKE;
		return result;
	}

	@Override
	public String getDeviceModel(Pointer pDevice) {
		String result = "";
		final NDMSecuGenDevice device = NDMDevice.fromHandle(pDevice, NDMSecuGenDevice.class);
		result = getDeviceModelInternal(device);
		return result;
	}

	@Override
	public int getBiometricDeviceVendorId(Pointer pDevice) {
		int result = 0;
		final NDMSecuGenDevice device = NDMDevice.fromHandle(pDevice, NDMSecuGenDevice.class);
		result = device.vendorId;
		return result;
	}

	@Override
	public int getBiometricDeviceProductId(Pointer pDevice) {
		int result = 0;
		final NDMSecuGenDevice device = NDMDevice.fromHandle(pDevice, NDMSecuGenDevice.class);
		result = device.productId;
		return result;
	}

	@Override
	public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {
		final NDMSecuGenDevice device = NDMDevice.fromHandle(pDevice, NDMSecuGenDevice.class);
		cancel(device, pParam);
	}

	@Override
	public EnumSet<NBiometricType> getBiometricDeviceBiometricType(Pointer pDevice) {
		EnumSet<NBiometricType> result = EnumSet.of(NBiometricType.FINGER);
		return result;
	}

	@Override
	public NFImpressionType[] getFScannerSupportedImpressionTypes(Pointer pDevice) {
		NFImpressionType[] result = null;
		result = new NFImpressionType[] { NFImpressionType.LIVE_SCAN_PLAIN };
		return result;
	}

	/**
	 * Only automatic capture is supported. The first synchronized block makes checking and setting
	 * isCapturing one step, so a second caller gets IllegalStateException. The buffer holds one
	 * byte per pixel, so a 300 by 400 sensor needs 120000 bytes; it is filled with 0xFF before the
	 * first frame. The images array must have room for at least one element, because the finally
	 * block always writes to its first slot.
	 */
	@Override
	public NBiometricStatus captureFScanner(Pointer pDevice, NObject captureInfo, NFImpressionType impressionType, NFPosition position,
			NFPosition[] arMissingPositions, boolean automatic, int timeoutMilliseconds, NFAttributes[] objects, NImage[] images,
			int imagesLength, NDMInterfaceV1.FScannerPreview preview, Pointer pParam) {
		NBiometricStatus result = NBiometricStatus.NONE;

		final NDMSecuGenDevice device = NDMDevice.fromHandle(pDevice, NDMSecuGenDevice.class);

		if (!automatic) {
			throw new UnsupportedOperationException("Module does not support non-automatic capturing");
		}
		synchronized (this) {
			if (isCapturing) {
				throw new IllegalStateException("Scanner is already capturing");
			}
			isCapturing = true;
		}
		NImage image = null;
		synchronized (device.captureEvent) {
			try {
				isCapturing = true;
				device.pCaptureParam = pParam;
				init(device);
				check(sgfplib.OpenDevice(0));
				byte imgBuffer[] = new byte[device.imageWidth * device.imageHeight];

				Arrays.fill(imgBuffer, (byte) 0xFF);
				image = NImage.getWrapper(NPixelFormat.GRAYSCALE_8U, device.imageWidth, device.imageHeight, device.imageWidth,
						NBuffer.fromArray(imgBuffer));
				image.setHorzResolution(device.imageResolution);
				image.setVertResolution(device.imageResolution);

				long temp;
				loop: while (true) {
					if (device.cancelCapturing) {
						result = NBiometricStatus.CANCELED;
					} else {
						// Status for this pass: 0 gives OK, 57 ("Wrong image") gives
						// OBJECT_NOT_FOUND so polling goes on, and any other code throws through
						// check.
						temp = sgfplib.GetImage(imgBuffer);
						if (temp == 0) {
							result = NBiometricStatus.OK;
						} else if (temp == 57L) {
							result = NBiometricStatus.OBJECT_NOT_FOUND;
						} else {
							check(temp);
						}
						// The callback's returned status replaces the one from GetImage, so the
						// preview decides whether the loop ends.
						result = preview.preview(device, captureInfo, image, result, pParam);
					}
					if (result.isFinal())
						break loop;
					try {
						// Polls every 50 ms. An interrupt ends the loop as a cancellation.
						Thread.sleep(50L);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						result = NBiometricStatus.CANCELED;
						break loop;
					}
				}
				// Runs on every normal exit from the loop, cancellation included, so the serial
				// number becomes available after any capture that did not throw.
				SGDeviceInfoParam info = new SGDeviceInfoParam();
				sgfplib.GetDeviceInfo(info);
				device.serialNumber = new String(info.deviceSN());
				return result;
			} finally {
				// Runs on every exit: the caller's first image slot is set to null unless the
				// result is OK, and an OK image gets a reference taken on its handle.
				// finishCapture then closes the device and frees isCapturing.
				if (result != NBiometricStatus.OK) {
					image = null;
				} else {
					NObject.ref(image.getHandle());
				}
				images[0] = image;
				finishCapture(device);
			}
		}
	}

	/**
	 * Wakes the thread blocked in requestPermission. It locks permissionIntent, the same monitor
	 * that thread waits on, and ignores broadcasts with any other action.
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

}
