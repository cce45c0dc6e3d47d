/*
 * Adapts a fingerprint scanner SDK to a device-manager module: a lazily created singleton
 * discovers at most one scanner, wraps it in an inner device object and serves capture, cancel and
 * free requests that arrive as device handles. Capture runs under the device's capture lock. It
 * powers the scanner on, then repeatedly prepares, grabs and finishes a frame, scores its quality
 * and passes it to a preview callback until a final status appears, and finally powers the scanner
 * off. Non-zero SDK codes become thrown exceptions through one shared helper. Frame data and the
 * accepted flag live on the module, while power and cancel flags live on the device.
 */
package com.pelnenor.devices.fscanners.aratek;

import android.os.Build;

import com.jalbenia.fp.Bione;
import com.jalbenia.fp.FingerprintImage;
import com.jalbenia.fp.FingerprintScanner;
import com.jalbenia.util.Result;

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
import com.sun.jna.Pointer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * Implements a Device Manager module that allows to work with Aratek fingerprint readers:
 * <p>
 *
 * <b>Supported functions:</b>
 * </p>
 * <ul>
 * <li>Plug-in/unplug readers not only on the application start, but also at any time during
 * application execution</li>
 * <li>Get list of plugged in devices at any moment</li>
 * <li>Scan fingerprint from the readers</li>
 * <li>Cancel scanning</li>
 * </ul>
 * <p>
 *
 * <b>System requirements:</b>
 * </p>
 * <ul>
 * <li>Android API Level 19 and later.</li>
 * </ul>
 */
public final class NDMAratek extends NDMModuleV1Impl {

	private static final String TAG = NDMAratek.class.getSimpleName();

	private static final boolean DEBUG = false;

	private static final String PLUGIN_NAME = "Aratek";
	private static final String MODULE_NAME = "NDMAratek";
	private static final String MODULE_COPYRIGHT_YEARS = "2017-2018";
	private static final int MODULE_VERSION_BUILD = 0;
	private static final int MODULE_VERSION_REVISION = 0;

	private static final String PLUGIN_COMPONENT_CATEGORY = "Fingerprint Scanner";
	private static final String NDM_ARATEK_MAKE = "Aratek";

	/**
	 * Only frames whose quality score is strictly above this value end the capture successfully; a
	 * score of exactly 60 still leaves the loop scanning.
	 */
	private static final int QUALITY_LIMIT = 60;

	private static final int COMPONENT_VERSION_MAJOR = 10;
	private static final int COMPONENT_VERSION_MINOR = 0;

	private static NDMAratek instance = null;

	/**
	 * Reset to null at the start of each capture and read in the finally block to decide whether
	 * the image is handed out.
	 */
	private volatile NBiometricStatus status;
	private volatile boolean isCapturing = false;
	/**
	 * Set when a frame passes the quality check and cleared in the same pass once the status
	 * becomes OK, so it does not carry over to the next capture.
	 */
	private boolean mIsCaptured = false;
	private byte[] mRawImage;
	private int mImageWidth, mImageHeight;
	private FingerprintImage mFingerprintImage;
	/**
	 * Once true, updateDeviceListInternal returns the known devices instead of asking the SDK
	 * again; only unplugInternal clears it.
	 */
	private boolean mAratekInitialized = false;

	private NDMAratek() {
	}

	/**
	 * Gets singleton instance of the module.
	 * @return the instance of the module.
	 */
	public static synchronized NModule moduleOf() {
		// The method is synchronized, so concurrent first calls still share one module instance.
		if (instance == null) {
			instance = new NDMAratek();
		}
		return instance.getModule();
	}

	/**
	 * This method analyses input error code and sets it to {@link NError} class if it differs from
	 * zero.
	 * <p>
	 *
	 * @param errCode
	 *            error code from Aratek SDK
	 * @throws ExternalException
	 *             if errCode differs from zero
	 */
	private void setError(int errCode) throws ExternalException {
		// Zero means success. Any other code becomes an ExternalException with the matching
		// message, stored as the last error before being thrown, so callers need no return check.
		if (errCode != 0) {
			ExternalException e = new ExternalException(errCode, getErrorMessage(errCode));
			NError.setLast(e);
			throw e;
		}
	}

	/**
	 * Searches for appropriate error message for the requested error code.
	 * <p>
	 *
	 * @param code
	 *            error code from Aratek biometric SDK
	 * @return {@code String} containing detailed error message
	 */
	private String getErrorMessage(int code) {
		// The chain is checked top to bottom and the first matching branch wins; unlisted codes
		// fall back to a formatted message naming the code, e.g. -3.
		String message;
		if (code == 0)
			message = "Operation success";
		else if (code == -1000)
			message = "Operation failure";
		else if (code == -1001)
			message = "Device connect error";
		else if (code == -1002)
			message = "Device busy";
		else if (code == -1003)
			message = "Device not open";
		else if (code == -1004)
			message = "Timeout";
		else if (code == -1005)
			message = "Unauthorised or null";
		else if (code == -1006)
			message = "Parameter error";
		else if (code == -1007)
			message = "Decoding error";
		else if (code == -1008)
			message = "Initialization error";
		else if (code == -1009)
			message = "Unknown error";
		else if (code == -1010)
			message = "Unsupport";
		else if (code == -1011)
			message = "Memory is not enough";
		else if (code == -1012)
			message = "Device not found";
		else if (code == -1013)
			message = "Device reopen";
		else if (code == -2005)
			message = "No finger";
		else if (code == 0)
			message = "Algorithm operation success";
		else if (code == -2000)
			message = "Algorithm initialization failure";
		else if (code == -2001)
			message = "Wrong feature format";
		else if (code == -2002)
			message = "Bad image quality";
		else if (code == -2003)
			message = "Not the same fingerprint";
		else if (code == -2004)
			message = "1:1 verify score is low or three fingerprint are not matched when making tempate";
		else if (code == -2005)
			message = "No finger when inputting image";
		else if (code == -2006)
			message = "No match result in 1:N identify";
		else if (code == -2007)
			message = "Specified ID crossing line (<0 or >= max capacity of database)";
		else if (code == -2010)
			message = "Can't find algorithm database";
		else if (code == -2011)
			message = "Algorithm database is not initialized";
		else if (code == -2012)
			message = "Algorithm database is initialized again";
		else if (code == -2013)
			message = "Specified ID is enrolled";
		else if (code == -2014)
			message = "Specified ID is not enrolled";
		else
			message =
					String.format("Unknown Aratek API error occurred: Error code is %d", code);

		return message;
	}

	/**
	 * Acts only while the device is capturing under the same caller parameter that started the
	 * capture, so a cancel meant for another request is ignored.
	 */
	private void cancel(NDMAratekDevice device, Pointer pParam) {
		if (device.isCapturing && pParam != null && pParam.equals(device.pCaptureParam)) {
			// The capture loop polls this flag at the top of each pass and ends with CANCELED.
			device.cancelCapturing = true;
			// captureFScanner holds this monitor for its whole loop, so this block waits until the
			// capture has ended and then clears the flag, leaving the next capture uncancelled.
			synchronized (device.captureEvent) {
				device.cancelCapturing = false;
			}
		}
	}

	/**
	 * Called from the capture's finally block, so the device is marked idle and powered off
	 * however the loop ended.
	 */
	private void finishCapture(NDMAratekDevice device) {
		if (device == null) {
			throw new NullPointerException("device");
		}
		device.isCapturing = false;
		device.closeAndPowerOff();
	}

	/**
	 * Stops any running capture, powers the scanner off and drops the scanner reference, then
	 * calls Bione.exit and throws if it reports a non-zero code.
	 */
	@Override
	protected void free(NDMDevice value) {
		if (value == null)
			throw new NullPointerException("value");

		NDMAratekDevice device = (NDMAratekDevice) value;
		cancel(device, device.pCaptureParam);
		device.closeAndPowerOff();
		// With the scanner null, the prepare, finish and power helpers skip their SDK calls and
		// capture returns null.
		device.setScanner(null);
		setError(Bione.exit());
	}

	/**
	 * Both an Android context set through NCore and API level 19 are checked before the device
	 * list is refreshed.
	 */
	@Override
	protected void plugInternal(String directory) {
		if (NCore.getContext() == null) {
			throw new NullPointerException("Android context is not set. Use NCore.setContext()");
		}
		if (Build.VERSION.SDK_INT < 19) {
			throw new UnsupportedOperationException("Android API Level is lower than minimum required API 19");
		}
		updateDeviceList();
	}

	@Override
	protected void unplugInternal() {
		// Clearing the flag lets the next device list refresh ask the SDK for a scanner again.
		mAratekInitialized = false;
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

	/**
	 * Queries the SDK only when no capture runs and no lookup was done yet; otherwise it returns
	 * getDevices() unchanged.
	 */
	@Override
	public List<NDMDevice> updateDeviceListInternal() {
		FingerprintScanner scanner = null;
		List<NDMDevice> devices = new ArrayList<NDMDevice>();
		if (!isCapturing && !mAratekInitialized) {
			try {
				scanner = FingerprintScanner.getInstance(NCore.getContext());
			} catch (Throwable throwable) {
				// A failed lookup also sets the flag, so the SDK is not asked again until unplug;
				// the error is recorded and the returned list stays empty.
				mAratekInitialized = true;
				NError.setLast(throwable);
			}

			if (scanner != null && !mAratekInitialized) {
				devices.add(new NDMAratekDevice(scanner));
				mAratekInitialized = true;
			}
		} else {
			devices = getDevices();
		}
		return devices;
	}

	@Override
	public EnumSet<NDeviceType> getDeviceType(Pointer pDevice) {
		return EnumSet.of(NDeviceType.FINGER_SCANNER);
	}

	@Override
	public String getDeviceId(Pointer pDevice) {
		NDMAratekDevice device = NDMDevice.fromHandle(pDevice, NDMAratekDevice.class);
		// The id is the make string, a space and the scanner serial; a serial of "12" ends the id
		// with " 12".
		return String.format("%s %s", NDM_ARATEK_MAKE, device.getDeviceId());
	}

	@Override
	public String getDeviceDisplayName(Pointer pDevice) {
		return NDM_ARATEK_MAKE;
	}

	@Override
	public String getDeviceMake(Pointer pDevice) {
		return NDM_ARATEK_MAKE;
	}

	@Override
	public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {
		NDMAratekDevice device = NDMDevice.fromHandle(pDevice, NDMAratekDevice.class);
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

	/**
	 * Blocks until the preview callback or a cancel yields a final status, fills images[0] and
	 * returns that status.
	 */
	@Override
	public NBiometricStatus captureFScanner(Pointer pDevice, NObject captureInfo,
			NFImpressionType impressionType, NFPosition position,
			NFPosition[] arMissingPositions, boolean automatic,
			int timeoutMilliseconds, NFAttributes[] objects,
			NImage[] images, int imagesLength,
			NDMInterfaceV1.FScannerPreview preview, Pointer pParam) {
		NDMAratekDevice device = NDMDevice.fromHandle(pDevice, NDMAratekDevice.class);
		NImage image = null;

		if (!automatic) {
			throw new UnsupportedOperationException("Module does not support non-automatic capturing");
		}
		if (isCapturing) {
			throw new IllegalStateException("Scanner is already capturing");
		}

		// The capture monitor serializes captures on this device and lets cancel wait for the loop
		// to finish.
		synchronized (device.captureEvent) {
			status = null;
			try {
				device.powerOnAndOpen();
				device.isCapturing = true;
				// Remembered so that cancel can match its parameter against the one that started
				// this capture.
				device.pCaptureParam = pParam;

				// only live scan plain images are covered
				captureInfo.setProperty("Fingers.PerformDetection", true);
				// Dummy raw consisted of 0xffs to set up resolution
				byte[] imageArgb = new byte[320 * 480];
				// The blank 320 by 480 placeholder carries the device resolution, so the preview
				// has an image before any finger is read.
				Arrays.fill(imageArgb, (byte)0xff);
				// imageWidth and imageHeigth for live scan plain images are
				// static
				image =
						NImage.fromData(NPixelFormat.GRAYSCALE_8U, 320, 480, 0, 320,
								ByteBuffer.wrap(imageArgb));

				image.setHorzResolution(device.getHorzResolution());
				image.setVertResolution(device.getVertResolution());

				// Each pass either reports CANCELED or captures at most one frame. The default
				// OBJECT_NOT_FOUND keeps the loop going unless the preview returns a final status.
				do {
					if (device.cancelCapturing) {
						status = NBiometricStatus.CANCELED;
					} else {
						status = NBiometricStatus.OBJECT_NOT_FOUND;
						if (!mIsCaptured) {
							mFingerprintImage = null;

							device.prepare();
							Result result = device.capture();
							// "no finger" is not an error while waiting for a finger
							if (result.error != -2005) {
								setError(result.error);
							}
							device.finish();

							// When the result carries no image, the previous image (at first the
							// placeholder) is shown again.
							mFingerprintImage = (FingerprintImage)result.data;
							if (mFingerprintImage != null) {
								if (mRawImage != null) {
									mRawImage = null;
								}

								// Feature extraction must succeed for the frame to be scored; a
								// failure throws out of the loop into the finally block.
								setError(Bione.extractFeature(mFingerprintImage).error);

								// Example: a score of 75 accepts the frame and this pass reports
								// OK. A score of 40 is still previewed, but the status stays
								// OBJECT_NOT_FOUND.
								if (Bione.getFingerprintQuality(mFingerprintImage) > QUALITY_LIMIT) {
									mIsCaptured = true;
								}

								mRawImage = mFingerprintImage.raw;
								mImageWidth = mFingerprintImage.width;
								mImageHeight = mFingerprintImage.height;

								// The frame's raw bytes are wrapped as 8-bit grayscale with the
								// width as row stride, then stamped with the device's fixed
								// resolution.
								image =
										NImage.fromData(NPixelFormat.GRAYSCALE_8U, mImageWidth,
												mImageHeight, 0, mImageWidth,
												ByteBuffer.wrap(mRawImage));
								image.setHorzResolution(device.getHorzResolution());
								image.setVertResolution(device.getVertResolution());
							}
						}

						if (mIsCaptured) {
							mIsCaptured = false;
							status = NBiometricStatus.OK;
						}
						// The callback may replace the status; its returned value is what the loop
						// condition tests.
						status = preview.preview(device, captureInfo, image, status, pParam);
					}
				} while (!status.isFinal());
			} finally {
				// Only an OK capture hands out the image, with an extra reference so it stays
				// alive for the caller; any other status leaves images[0] null.
				if (status != NBiometricStatus.OK) {
					image = null;
				} else {
					NObject.ref(image.getHandle());
				}
				images[0] = image;
				finishCapture(device);
				device.isCapturing = false;
			}
		}
		return status;
	}

	/**
	 * Wraps one SDK scanner with its serial, power state and capture flags. Being an inner class,
	 * it reports errors through the module's setError, and its constructor marks the module
	 * initialized.
	 */
	private final class NDMAratekDevice extends NDMDevice {
		private static final String TAG = "NDMAratekDevice";

		private final int mHorzResolution = 500;
		private final int mVertResolution = 500;
		private FingerprintScanner mScanner;
		private final String mDeviceId;
		private Pointer pCaptureParam;
		/**
		 * Starts true so the first powerOnAndOpen actually powers the scanner on. Together with
		 * powerLock, it stops power on or off from running twice in a row.
		 */
		private Boolean powerOffWasCalled = true;
		private final Object powerLock = new Object();
		/**
		 * Held by captureFScanner for the whole capture and taken briefly by cancel.
		 */
		private Object captureEvent;
		private volatile boolean cancelCapturing;
		private volatile boolean isCapturing;

		/**
		 * The scanner is opened before its serial is read; a missing serial leaves an empty id.
		 * The scanner stays on until a capture ends or the device is freed.
		 */
		private NDMAratekDevice(FingerprintScanner scanner) {
			mScanner = scanner;
			powerOnAndOpen();
			Result result = mScanner.getSN();
			mDeviceId = result.data != null ? result.data.toString() : "";
			captureEvent = new Object();
			mAratekInitialized = true;
		}

		/**
		 * Powers the scanner on and opens it, unless it is already powered on.
		 */
		private void powerOnAndOpen() {
			synchronized (powerLock) {
				if (mScanner != null && powerOffWasCalled) {
					powerOffWasCalled = false;
					int error = mScanner.powerOn();
					setError(error);
					error = mScanner.open();
					setError(error);
				}
			}
		}

		/**
		 * Closes the scanner and powers it off, unless it is already powered off.
		 */
		private void closeAndPowerOff() {
			// The scanner is closed before power is removed. The flag is set between the two calls
			// so that a later powerOnAndOpen runs again.
			synchronized (powerLock) {
				if (mScanner != null && !powerOffWasCalled) {
					int error = mScanner.close();
					setError(error);
					powerOffWasCalled = true;
					error = mScanner.powerOff();
					setError(error);
				}
			}
		}

		/**
		 * Prepares device for image capture using corresponding method of Aratek biometric SDK.
		 */
		private void prepare() {
			if (mScanner != null) {
				int error = mScanner.prepare();
				setError(error);
			}
		}

		/**
		 * Finishes the image capture using corresponding method of Aratek biometric SDK.
		 */
		private void finish() {
			if (mScanner != null) {
				int error = mScanner.finish();
				setError(error);
			}
		}

		/**
		 * Captures image from the scanner using corresponding method of Aratek biometric SDK.
		 * <p>
		 *
		 * @return {@link cn.com.aratek.util.Result} instance that contains result of performing
		 *         image capture operation
		 */
		private Result capture() {
			if (mScanner != null) {
				return mScanner.capture();
			}
			return null;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Hashes the numeric serial: "12" gives 31 + 12 = 43 and an empty id gives 31,
			// consistent with equals comparing ids.
			result = !mDeviceId.isEmpty() ? prime + Integer.parseInt(mDeviceId) : prime * result;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			} else if (obj == null) {
				return false;
			} else if (getClass() != obj.getClass()) {
				return false;
			} else {
				NDMAratekDevice other = (NDMAratekDevice) obj;
				if (!mDeviceId.equals(other.mDeviceId)) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Passing null, as free does, turns the scanner helpers into no-ops.
		 */
		public void setScanner(FingerprintScanner scanner) {
			mScanner = scanner;
		}

		public String getDeviceId() {
			return mDeviceId;
		}

		/**
		 * Both resolutions are fixed at 500 and stamped on every image given to the preview.
		 */
		public int getHorzResolution() {
			return mHorzResolution;
		}

		public int getVertResolution() {
			return mVertResolution;
		}
	}
}
