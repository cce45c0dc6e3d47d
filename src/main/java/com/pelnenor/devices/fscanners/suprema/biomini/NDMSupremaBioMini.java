/*
 * Plugs Suprema BioMini USB fingerprint scanners into the device-module framework as finger
 * scanners, answering per-device queries and running captures. plugInternal checks the Android
 * context and builds the shared BioMini factory. updateDeviceListInternal wraps each USB device
 * with the Suprema vendor ID in an inner device object that carries per-scanner state.
 * captureFScanner resolves that object from its handle, obtains USB permission, starts streaming
 * through a callback that writes preview images and status into it, and polls that status until a
 * final result, a cancel or a timeout. Cancelling sets a flag the polling loop reads, then blocks
 * on the device's capture lock until the capture has ended.
 */
package com.pelnenor.devices.fscanners.suprema.biomini;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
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
import com.pelnenor.lang.ExternalException;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.sun.jna.Pointer;
import com.suprema.BioMiniFactory;
import com.suprema.CaptureResponder;
import com.suprema.IBioMiniDevice;
import com.suprema.IUsbEventHandler;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class NDMSupremaBioMini extends NDMModuleV1Impl {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final boolean DEBUG = false;

	private static final String DEVICE_MODEL = "Suprema BioMini";
	private static final String MODULE_NAME = "NdmSupremaBioMini";
	private static final String PLUGIN_NAME = "SupremaBioMini";
	private static final String NDM_SUPREMA_BIO_MINI_MAKE = "SupremaBioMini";
	private static final String PLUGIN_COMPONENT_CATEGORY = "Fingerprint Scanner";
	private static final String MODULE_COPYRIGHT_YEARS = "2014-2018";
	private static final int COMPONENT_VERSION_MAJOR = 10;
	private static final int COMPONENT_VERSION_MINOR = 0;
	private static final int MODULE_VERSION_BUILD = 0;
	private static final int MODULE_VERSION_REVISION = 0;

	private static final int SUPREMA_VENDOR_ID = 0x16D1;
	private static final int PRODUCT_ID = 0x0406;
	private static final int PRODUCT_ID_SLIM = 0x0407;
	private static final int PRODUCT_ID_PLUS = 0x0409;

	/**
	 * The resolution of the BioMini device in pixels per inch (PPI/DPI).
	 */
	private static final int SUPREMA_BIOMINI_DEFAULT_DPI = 500;

	private static final String TAG = "NDMSupremaBioMini";

	/**
	 * Static and shared by every device, created in plugInternal and closed in unplugInternal, so
	 * captures need the module to be plugged.
	 */
	private static BioMiniFactory mBioMiniFactory = null;

	/**
	 * Singleton backing moduleOf; the private constructor keeps every caller on this one module.
	 */
	private static NDMSupremaBioMini instance = null;

	private UsbDevicePermissionManager supremaUsbHost;

	// ===========================================================
	// Fields
	// ===========================================================

	private List<NDMDevice> devices = null;
	/**
	 * Module-wide rather than per device, so only one capture runs at a time across all attached
	 * scanners.
	 */
	private volatile boolean mIsCapturing;

	// ===========================================================
	// Constructors
	// ===========================================================

	private NDMSupremaBioMini() {
		super();
	}

	public static synchronized NModule moduleOf() {
		if (instance == null) {
			instance = new NDMSupremaBioMini();
		}
		return instance.getModule();
	}

	// ===========================================================
	// Internal interface
	// ===========================================================

	private static boolean isSupremaDevice(int vendorID) {
		if (vendorID == SUPREMA_VENDOR_ID) {
			return true;
		}
		return false;
	}

	// Maps a BioMini result code to an exception and reports it as the last error
	private void check(IBioMiniDevice capturingDevice, final int code) {
		Throwable t = null;
		String errorInfo = capturingDevice.errString(code);
		// Code 0 means success and leaves t null, so nothing is reported. For example, code 3
		// becomes an UnsupportedOperationException carrying the library's errString text, and any
		// code not listed becomes an ExternalException that keeps the numeric code.
		switch (code) {
		case 0:
			break;
		case 1:
		case 10:
		case 11:
		case 12:
		case 13:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
			t = new Exception(errorInfo);
			break;
		case 2:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			t = new IllegalStateException(errorInfo);
			break;
		case 3:
			t = new UnsupportedOperationException(errorInfo);
			break;
		case 4:
			t = new IllegalArgumentException(errorInfo);
			break;
		case 14:
		case 15:
			t = new Error(errorInfo);
			break;
		default:
			t = new ExternalException(code, errorInfo);
			break;
		}
		if (t != null) {
			NResult.check(NError.setLast(t));
		}
	}

	private void cancel(NDMSupremaBioMiniDevice device, Pointer pParam) {
		if (mIsCapturing) {
			// The polling loop in captureFScanner reads this flag and turns it into CANCELED.
			device.cancelCapturing = true;
			// wait for capturing

			synchronized (device.captureEvent) {
				device.cancelCapturing = false;
			}
		}

	}

	// ===========================================================
	// Protected methods
	// ===========================================================

	@Override
	protected void plugInternal(String fsDriver) {
		if (NCore.getContext() == null) {
			throw new NullPointerException("Android context is not set. Use NCore.setContext()");
		}
		// API level 19 is the lowest level this module accepts.
		if (android.os.Build.VERSION.SDK_INT < 19) {
			throw new UnsupportedOperationException("Android API Level is lower than minimum required API 19");
		}
		// The context must be an Activity, not just any Context.
		if (!(NCore.getContext() instanceof Activity)) {
			throw new IllegalArgumentException(
					"NDMSupremaBioMini requres activity instance. Use NCore.setContext() to set activity for plugin");
		}

		supremaUsbHost = new UsbDevicePermissionManager(NCore.getContext());

		// The device-change callback is left empty, so hot-plug events do not touch the device
		// list; the list is rebuilt only by updateDeviceList.
		mBioMiniFactory = new BioMiniFactory(NCore.getContext(),
				(UsbManager) (NCore.getContext().getSystemService(Context.USB_SERVICE))) {

			@Override
			public void onDeviceChange(IUsbEventHandler.DeviceChangeEvent event, Object eventIntent) {
			}
		};

		// Runs after the factory exists and needs NCore's context, which the checks above have
		// confirmed.
		updateDeviceList();
	}

	@Override
	protected void unplugInternal() {
		if (mBioMiniFactory != null) {
			mBioMiniFactory.close();
			mBioMiniFactory = null;
		}
	}

	@Override
	protected void free(NDMDevice device) {
		if (device == null) {
			throw new NullPointerException("device");
		}
		NDMSupremaBioMiniDevice pDevice = (NDMSupremaBioMiniDevice) device;
		// Any capture running on the device is cancelled, and this waits for it to end before the
		// device is released.
		cancel(pDevice, pDevice.pCaptureParam);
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
	protected List<NDMDevice> updateDeviceListInternal() {
		// The same list object is reused and refilled on each update.
		if (devices == null) {
			devices = new ArrayList<NDMDevice>();
		}
		devices.clear();
		UsbDevice usbBiomimiDevice;
		boolean detected = false;

		UsbManager mUsbManager = (UsbManager) (NCore.getContext().getSystemService(Context.USB_SERVICE));
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		while (deviceIterator.hasNext()) {
			usbBiomimiDevice = deviceIterator.next();
			detected = false;

			if (isSupremaDevice(usbBiomimiDevice.getVendorId())) {
				// A scanner that is already known keeps its existing wrapper, matched by USB
				// device id, so handles and state survive a refresh; only unmatched scanners get a
				// new wrapper.
				for (NDMDevice measuredDevice : getDevices()) {
					if (measuredDevice instanceof NDMSupremaBioMiniDevice) {

						if (((NDMSupremaBioMiniDevice) measuredDevice).getCapturingDevice().getDeviceId() == usbBiomimiDevice.getDeviceId()) {
							detected = true;
							devices.add(measuredDevice);
							break;
						}
					}
				}
				if (!detected) {
					devices.add(new NDMSupremaBioMiniDevice(usbBiomimiDevice));
				}
			}
		}
		return devices;
	}

	@Override
	public EnumSet<NDeviceType> getDeviceType(Pointer pDevice) {
		return EnumSet.of(NDeviceType.FINGER_SCANNER);
	}

	@Override
	public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {
		NDMSupremaBioMiniDevice pDevice1 = NDMDevice.fromHandle(pDevice, NDMSupremaBioMiniDevice.class);
		cancel(pDevice1, pParam);
	}

	@Override
	public String getDeviceModel(Pointer pDevice) {
		return DEVICE_MODEL;
	}

	@Override
	public String getDeviceId(Pointer pDevice) {
		NDMSupremaBioMiniDevice pDevice1 = NDMDevice.fromHandle(pDevice, NDMSupremaBioMiniDevice.class);
		// For example, a USB device id of 1002 gives "SupremaBioMini #1002".
		return String.format("%s #%d", NDM_SUPREMA_BIO_MINI_MAKE, pDevice1.getCapturingDevice().getDeviceId());
	}

	@Override
	public String getDeviceSerialNumber(Pointer pDevice) {
		NDMSupremaBioMiniDevice pDevice1 = NDMDevice.fromHandle(pDevice, NDMSupremaBioMiniDevice.class);
		// Empty until a capture has read the serial from the scanner's device info.
		return pDevice1.getSerialNumber();
	}

	@Override
	public String getDeviceDisplayName(Pointer pDevice) {
		return NDM_SUPREMA_BIO_MINI_MAKE;
	}

	@Override
	public String getDeviceMake(Pointer pDevice) {
		return NDM_SUPREMA_BIO_MINI_MAKE;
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
	public NBiometricStatus captureFScanner(Pointer pDevice, NObject options, NFImpressionType impressionType, NFPosition position, NFPosition[] arMissingPositions,
			boolean automatic, int timeoutMilliseconds, NFAttributes[] attributes, NImage[] image, int resolutionIndex, NDMInterfaceV1.FScannerPreview fingerScannerPreview,
			Pointer pParam) {
		final NDMSupremaBioMiniDevice device = NDMDevice.fromHandle(pDevice, NDMSupremaBioMiniDevice.class);
		final NDMInterfaceV1.FScannerPreview preview = fingerScannerPreview;
		boolean capturingStarted = false;
		NBiometricStatus status = NBiometricStatus.NONE;
		device.status = status;
		// This option is turned off on the caller's options object before any capture step runs.
		options.setProperty("Fingers.CheckDetectObjectsCleared", false);

		// Request USB host permission
		supremaUsbHost.requestPermision(device.getCapturingDevice().getVendorId(), device.getCapturingDevice().getProductId());

		mBioMiniFactory.addDevice(device.getCapturingDevice());
		// Index 0 is taken as the device just added.
		final IBioMiniDevice capturingDevice = mBioMiniFactory.getDevice(0);
		device.setSerialNumber(capturingDevice.getDeviceInfo().deviceSN);

		int imageWidth = capturingDevice.getImageWidth();
		int imageHeight = capturingDevice.getImageHeight();
		// One byte per pixel, because the image is 8-bit grayscale with a row stride equal to the
		// width; for example, a 320 by 480 sensor needs 153600 bytes. Filling with 0xFF makes the
		// first preview frame all white.
		byte capturedImage[] = new byte[imageWidth * imageHeight];
		java.util.Arrays.fill(capturedImage, (byte) 0xFF);
		final NImage topImage = NImage.fromData(NPixelFormat.GRAYSCALE_8U, imageWidth, imageHeight, imageWidth, imageWidth, ByteBuffer.wrap(capturedImage));
		topImage.setHorzResolution(SUPREMA_BIOMINI_DEFAULT_DPI);
		topImage.setVertResolution(SUPREMA_BIOMINI_DEFAULT_DPI);
		CaptureResponder capturedResponder;

		// Check parameter
		if (!automatic) {
			throw new UnsupportedOperationException("Module does not support non-automatic capturing");
		}
		// Checking and setting under the module lock makes a second concurrent capture fail with
		// IllegalStateException instead of starting.
		synchronized (this) {
			if (mIsCapturing) {
				throw new IllegalStateException("Scanner is already capturing");
			}
			mIsCapturing = true;
		}

		synchronized (device.captureEvent) {
			mIsCapturing = true;
			try {
				device.pCaptureParam = pParam;
				// A first preview with the blank image and NONE status runs before the scanner
				// starts streaming.
				status = preview.preview(device, options, topImage, status, pParam);
				capturedResponder = new CaptureResponder() {

					public boolean onCaptureEx(Object context, Bitmap bitmap, IBioMiniDevice.TemplateData template, IBioMiniDevice.FingerState fingerState) {

						// Once the status is OK or CANCELED, later frames are ignored, so the
						// stored image stays the one that produced the result.
						if (device != null && (device.status != NBiometricStatus.OK && device.status != NBiometricStatus.CANCELED)) {
							NImage previewImg = NImage.fromBitmap(bitmap);
							previewImg.setVertResolution(SUPREMA_BIOMINI_DEFAULT_DPI);
							previewImg.setHorzResolution(SUPREMA_BIOMINI_DEFAULT_DPI);
							device.setImage(previewImg);

							if (fingerState.isFingerExist) {
								device.status = NBiometricStatus.OK;

							} else {
								device.status = NBiometricStatus.OBJECT_NOT_FOUND;

							}
							// The preview callback gets the last word and may replace the
							// finger-presence status, which the polling loop then reads.
							device.status = preview.preview(device, options, previewImg, device.status, pParam);

						}
						return true;
					}
				};

				check(capturingDevice, capturingDevice.startCapturing(device.getCaptureOption(), capturedResponder));
				capturingStarted = true;
				long captureStart = System.currentTimeMillis();

				// Waiting for capture stop
				do {
					// Check capture status
					if (!device.cancelCapturing && capturingDevice.isCapturing()) {
						status = device.status;
					} else {
						status = NBiometricStatus.CANCELED;
					}

					if (status.isFinal()) {
						break;
					}
					// A timeout of zero or less waits with no limit. With 5000, the loop returns
					// TIMEOUT on the first poll more than 5000 ms after startCapturing returned.
					if (timeoutMilliseconds > 0 && System.currentTimeMillis() - captureStart > timeoutMilliseconds) {
						status = NBiometricStatus.TIMEOUT;
						break;
					}

					try {
						// Polls every 10 ms. An interrupt restores the thread's interrupt flag and
						// ends the capture as CANCELED.
						Thread.sleep(10);
					} catch (InterruptedException e) {
						Log.e(TAG, e.toString(), e);
						Thread.currentThread().interrupt();
						status = NBiometricStatus.CANCELED;
						break;
					}

				} while (true);

			} catch (Throwable th) {
				// The exception is logged and reported to the caller once the finally block has run.
				Log.e(TAG, th.getMessage(), th);
				NResult.check(NError.setLast(th));

			} finally {
				try {
					// Streaming is aborted only if it was started and is still running, so a
					// capture that ended on its own is not aborted again.
					if (capturingStarted && capturingDevice != null) {
						if (capturingDevice.isCapturing()) {
							check(capturingDevice, capturingDevice.abortCapturing());
						}
					}

					// Set the output
					if (status != NBiometricStatus.OK) {
						// Only an OK result hands back an image; every other status returns null
						// in image[0].
						image[0] = null;

					} else {
						// A reference is added to the image's handle before it goes out through
						// image[0].
						NObject.ref(device.getImage().getHandle());
						image[0] = device.getImage();
					}

					// Cleared on every exit path that reaches the finally block, so the next
					// capture can start.
					mIsCapturing = false;

				} catch (Throwable ex) {
					Log.e(TAG, ex.toString(), ex);
				}

			}
		}
		return status;
	}

	// ===========================================================
	// Inner classes
	// ===========================================================

	private final class NDMSupremaBioMiniDevice extends NDMDevice {

		/**
		 * Written by the capture callback on the library's thread and read by the polling loop, so
		 * it is volatile.
		 */
		private volatile NBiometricStatus status;
		private NImage image;
		private IBioMiniDevice.CaptureOption captureOption;
		private UsbDevice capturingDevice;
		private String serialNumber;
		private Pointer pCaptureParam;
		private volatile boolean cancelCapturing;
		/**
		 * Lock held for the whole of a capture; cancel enters it to wait until capture ends.
		 */
		private Object captureEvent;

		NDMSupremaBioMiniDevice(UsbDevice usbDevice) {
			capturingDevice = null;
			status = NBiometricStatus.NONE;
			image = null;
			captureOption = null;
			serialNumber = "";
			captureEvent = new Object();

			capturingDevice = usbDevice;
			captureOption = new IBioMiniDevice.CaptureOption();
			// Each device captures at the SHIGH frame rate, with image capture on and the
			// library's capture timeout set to 0; captureFScanner applies its own timeout instead.
			captureOption.frameRate = IBioMiniDevice.FrameRate.SHIGH;
			captureOption.captureImage = true;
			captureOption.captureTimeout = 0;
		}

		public UsbDevice getCapturingDevice() {
			return capturingDevice;
		}

		public NImage getImage() {
			return image;
		}

		public void setImage(NImage image) {
			this.image = image;
		}

		public IBioMiniDevice.CaptureOption getCaptureOption() {
			return captureOption;
		}

		public String getSerialNumber() {
			return serialNumber;
		}

		public void setSerialNumber(String serial) {
			serialNumber = serial;
		}
	}

}
