/*
 * Connects DigitalPersona U.are.U USB fingerprint readers to the device-module framework and
 * captures fingerprint images from them. The module object keeps one device object per reader,
 * matched by serial number when the device list is rebuilt. All reader calls run on one
 * HandlerThread. Each caller posts a message, blocks on the shared ConditionVariable until the
 * handler opens it, then rethrows any error the handler stored. A capture first asks for USB
 * permission, then opens the reader at its highest resolution, then streams or grabs frames until
 * the preview callback returns a final status.
 */
package com.pelnenor.devices.fscanners.digitalpersona.uareu;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.digitalpersona.uareu.Fid;
import com.digitalpersona.uareu.Reader;
import com.digitalpersona.uareu.ReaderCollection;
import com.digitalpersona.uareu.UareUException;
import com.digitalpersona.uareu.UareUGlobal;
import com.digitalpersona.uareu.dpfpddusbhost.DPFPDDUsbException;
import com.digitalpersona.uareu.dpfpddusbhost.DPFPDDUsbHost;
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

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Encapsulates Digital Persona U.are.U fingerprint scanner
 *
 */
public final class NDMDigitalPersonaUareU extends NDMModuleV1Impl {

	/**
	 * Prefix for the device id and display name, and the value returned as the make.
	 */
	private static final String NDM_DIGITALPERSONA_UAREU_MAKE = "Digital Persona U.are.U";
	private static final int MIN_FRAME_COUNT = 10;

	/**
	 * Message codes for LooperThread.handleMessage; each one matches a blocking wrapper method of
	 * the module.
	 */
	private static final int INITIALIZE = 1;
	private static final int OPEN = 2;
	private static final int CLOSE = 3;
	private static final int START_STREAMING = 4;
	private static final int STOP_STREAMING = 5;
	private static final int GET_STREAM_IMAGE = 6;
	private static final int GRAB_IMAGE = 7;

	/**
	 * Per-reader state, created in updateDeviceListInternal and resolved from native handles with
	 * NDMDevice.fromHandle.
	 */
	private final class NDMDigitalPersonaUareUDevice extends NDMDevice {

		/**
		 * True only after the INITIALIZE handler has confirmed that UsbManager holds permission
		 * for this reader's USB device.
		 */
		private boolean initialized = false;
		private boolean deviceOpened = false;
		/**
		 * Stays 0 until OPEN raises it to the largest resolution the reader reports. Later opens
		 * keep it, because the loop there only ever raises the value.
		 */
		private int imageResolution = 0;
		/**
		 * Read by the capture loop before each frame; when it is true, the loop reports CANCELED
		 * instead of asking for another image.
		 */
		private volatile boolean cancelCapturing;
		private final Reader reader;
		private final String serialNumber;
		private final String model;
		private final int vendorId;
		private final int productId;
		/**
		 * Lock held by captureFScanner for the whole capture, so cancel can wait on it until a
		 * running capture ends.
		 */
		private Object captureEvent;

		/**
		 * The pParam of the current capture, kept so that cancel flags only the capture the caller
		 * named.
		 */
		private Pointer pCaptureParam;
		/**
		 * Written by the handler thread in GET_STREAM_IMAGE and GRAB_IMAGE and read by the caller
		 * once mSig has opened.
		 */
		private Reader.CaptureResult captureResult = null;

		/**
		 * Reads identity fields from the reader descriptor once, so lookups by handle do not query
		 * the reader again.
		 */
		NDMDigitalPersonaUareUDevice(Reader reader) {
			this.reader = reader;
			this.serialNumber = reader.GetDescription().serial_number;
			this.model = reader.GetDescription().id.product_name;
			this.vendorId = reader.GetDescription().id.vendor_id;
			this.productId = reader.GetDescription().id.product_id;
			captureEvent = new Object();
		}

		public int getVendorId() {
			return vendorId;
		}

		public int getProductId() {
			return productId;
		}

		public String getSerialNumber() {
			return serialNumber;
		}

		public String getModel() {
			return model;
		}

		public Reader getReader() {
			return reader;
		}

		public boolean isInitialized() {
			return initialized;
		}

		public void setInitialized(boolean initialized) {
			this.initialized = initialized;
		}

		public boolean isDeviceOpened() {
			return deviceOpened;
		}

		public void setDeviceOpened(boolean deviceOpened) {
			this.deviceOpened = deviceOpened;
		}

		public int getImageResolution() {
			return imageResolution;
		}

		public void setImageResolution(int mResolution) {
			this.imageResolution = mResolution;
		}

		public Reader.CaptureResult getCaptureResult() {
			return captureResult;
		}

		public void setCaptureResult(Reader.CaptureResult captureResult) {
			this.captureResult = captureResult;
		}

		/**
		 * Asks the reader's capabilities on each call rather than caching them.
		 */
		public boolean isCanStream() {
			return reader.GetCapabilities().can_stream;
		}

		public boolean isCanCapture() {
			return reader.GetCapabilities().can_capture;
		}
	}

	private static final String MODULE_NAME = "NdmDigitalPersonaUareU";
	private static final String MODULE_COPYRIGHT_YEARS = "2013-2018";
	private static final int COMPONENT_VERSION_MAJOR = 10;
	private static final int COMPONENT_VERSION_MINOR = 0;
	private static final int MODULE_VERSION_BUILD = 0;
	private static final int MODULE_VERSION_REVISION = 0;

	private static final String PLUGIN_COMPONENT_CATEGORY = "Fingerprint Scanner";
	private static final String PLUGIN_NAME = "DigitalPersonaUareU";

	private static final String TAG = NDMDigitalPersonaUareU.class.getSimpleName();
	private static final boolean DEBUG = Boolean.FALSE;

	/**
	 * Singleton created lazily by moduleOf.
	 */
	private static NDMDigitalPersonaUareU instance;

	/**
	 * Thread whose looper runs every reader call, so the SDK is only ever used from this one
	 * thread.
	 */
	private HandlerThread apiThread;
	private LooperThread mThread;
	/**
	 * Closed before each request and opened by the handler when it finishes; a single instance is
	 * shared by all devices and requests.
	 */
	private ConditionVariable mSig;
	/**
	 * Module-wide flag, so at most one capture runs across all devices; it also makes
	 * updateDeviceListInternal keep the current list.
	 */
	private volatile boolean isCapturing = Boolean.FALSE;
	/**
	 * Set by dispatchMessage when handling throws, and consumed by checkHandlerError on the
	 * caller's thread.
	 */
	private volatile Throwable handlerError;

	private static final String ACTION_USB_PERMISSION = "com.digitalpersona.uareu.dpfpddusbhost.USB_PERMISSION";
	private PendingIntent permissionIntent = null;

	/**
	 * Registered only while INITIALIZE waits for the permission dialog. It wakes the handler
	 * thread waiting on permissionIntent.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized(this) {
					UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						// permission granted
					}
				}
			}
			// Runs for every broadcast delivered here, whether or not permission was granted, so
			// the waiting handler thread always resumes and checks the permission itself.
			synchronized (permissionIntent) {
				permissionIntent.notifyAll();
			}
		}
	};

	private NDMDigitalPersonaUareU() {
	}

	/**
	 * Maps reader capture quality to biometric status. For example, FINGER_TOO_LEFT becomes
	 * TOO_WEST, and a quality with no case here becomes NONE, which the capture loop passes to the
	 * preview callback.
	 */
	private NBiometricStatus qualityToNBiometricStatus(Reader.CaptureQuality quality) {
		NBiometricStatus status = NBiometricStatus.NONE;
		switch (quality) {
		case GOOD:
			status = NBiometricStatus.OK;
			break;

		case NO_FINGER:
			status = NBiometricStatus.OBJECT_NOT_FOUND;
			break;

		case FAKE_FINGER:
			status = NBiometricStatus.SPOOF_DETECTED;
			break;

		case FINGER_TOO_LEFT:
			status = NBiometricStatus.TOO_WEST;
			break;

		case FINGER_TOO_RIGHT:
			status = NBiometricStatus.TOO_EAST;
			break;

		case FINGER_TOO_HIGH:
			status = NBiometricStatus.TOO_NORTH;
			break;

		case FINGER_TOO_LOW:
			status = NBiometricStatus.TOO_SOUTH;
			break;

		case FINGER_OFF_CENTER:
			status = NBiometricStatus.BAD_POSITION;
			break;

		case SCAN_SKEWED:
			status = NBiometricStatus.TOO_SKEWED;
			break;

		case SCAN_TOO_SHORT:
			status = NBiometricStatus.TOO_SHORT;
			break;

		case SCAN_TOO_LONG:
			status = NBiometricStatus.TOO_LONG;
			break;

		case SCAN_TOO_FAST:
			status = NBiometricStatus.TOO_FAST;
			break;

		case SCAN_TOO_SLOW:
			status = NBiometricStatus.TOO_SLOW;
			break;

		case SCAN_WRONG_DIRECTION:
			status = NBiometricStatus.WRONG_DIRECTION;
			break;

		case READER_DIRTY:
			status = NBiometricStatus.CLEANING_NEEDED;
			break;

		case TIMED_OUT:
			status = NBiometricStatus.TIMEOUT;
			break;

		case CANCELED:
			status = NBiometricStatus.CANCELED;
			break;

		default:
		}
		return status;
	}

	/**
	 * Turns a UareUException into a framework error by its code. Invalid-parameter, invalid-handle
	 * and buffer-too-small codes become IllegalArgumentException; failure, no-data and
	 * reader-fault codes become Exception; the busy code becomes IllegalStateException; the
	 * not-implemented code becomes UnsupportedOperationException.
	 */
	private static void check(UareUException e) {
		int code = e.getCode();
		String errorMsg = getErrorMessage(code);
		Throwable t;
		switch (code) {
		case 96075789:
		case 96075796:
		case 96075797:
			t = new IllegalArgumentException(errorMsg);
			break;

		case 96075787:
		case 96075788:
		case 96075807:
			t = new Exception(errorMsg);
			break;

		case 96075806:
			t = new IllegalStateException(errorMsg);
			break;

		case 96075786:
			t = new UnsupportedOperationException(errorMsg);
			break;

		// Codes with no mapping keep the SDK exception as the cause, inside an ExternalException.
		default:
			t = new ExternalException(-90, code, errorMsg, e);
		}
		// Records the error as the last error and passes it to NResult.check; inside the handler,
		// anything this throws reaches dispatchMessage.
		NResult.check(NError.setLast(t));
	}

	/**
	 * Message text per SDK code; check uses it so each exception type carries a readable message.
	 */
	private static String getErrorMessage(int code) {
		String errorMsg;
		switch (code) {
		case 96075806: errorMsg = "The API call cannot be completed because another call is in progress"; break;
		case 96075789: errorMsg = "The memory allocated is not big enough for the data which is expected"; break;
		case 96075807: errorMsg = "The reader is not working properly"; break;
		case 96075787: errorMsg = "The function failed"; break;
		case 96075797: errorMsg = "Reader handle is not valid"; break;
		case 96075788: errorMsg = "No data is available"; break;
		case 96075786: errorMsg = "Requested feature/function not implemented"; break;
		case 96075796: errorMsg = "Invalid parameter"; break;
		default: errorMsg = "Unknown Digital Persona U.are.U error occured";
		}
		return errorMsg;
	}

	/**
	 * Synchronized on the class so that concurrent first calls create only one instance.
	 */
	public static synchronized NModule moduleOf() {
		if (instance == null) {
			instance = new NDMDigitalPersonaUareU();
		}
		return instance.getModule();
	}

	/**
	 * Every wrapper from here to grabImage has the same order. Closing mSig before posting keeps
	 * an earlier open from releasing block() at once. block() waits until the handler or
	 * dispatchMessage opens it. checkHandlerError then raises any stored failure on the caller's
	 * thread.
	 */
	private void initialize(NDMDigitalPersonaUareUDevice device) {
		mSig.close();
		mThread.obtainMessage(INITIALIZE, device).sendToTarget();
		mSig.block();
		checkHandlerError();
	}

	private void openDevice(NDMDigitalPersonaUareUDevice device) {
		mSig.close();
		mThread.obtainMessage(OPEN, device).sendToTarget();
		mSig.block();
		checkHandlerError();
	}

	private void closeDevice(NDMDigitalPersonaUareUDevice device) {
		mSig.close();
		mThread.obtainMessage(CLOSE, device).sendToTarget();
		mSig.block();
		checkHandlerError();
	}

	private void startStreaming(NDMDigitalPersonaUareUDevice device) {
		mSig.close();
		mThread.obtainMessage(START_STREAMING, device).sendToTarget();
		mSig.block();
		checkHandlerError();
	}

	private void stopStreaming(NDMDigitalPersonaUareUDevice device) {
		mSig.close();
		mThread.obtainMessage(STOP_STREAMING, device).sendToTarget();
		mSig.block();
		checkHandlerError();
	}

	/**
	 * The result is read from the device after the wait; it is null when the SDK call failed,
	 * because the handler clears it first.
	 */
	private Reader.CaptureResult getStreamImage(NDMDigitalPersonaUareUDevice device) {
		mSig.close();
		mThread.obtainMessage(GET_STREAM_IMAGE, device).sendToTarget();
		mSig.block();
		checkHandlerError();
		return device.getCaptureResult();
	}

	private Reader.CaptureResult grabImage(NDMDigitalPersonaUareUDevice device) {
		mSig.close();
		mThread.obtainMessage(GRAB_IMAGE, device).sendToTarget();
		mSig.block();
		checkHandlerError();
		return device.getCaptureResult();
	}

	/**
	 * Clears the field before raising, so a failure is reported only once and not to the next
	 * request.
	 */
	private void checkHandlerError() {
		Throwable t = handlerError;
		handlerError = null;
		if (t != null) {
			NResult.check(NError.setLast(t));
		}
	}

	/**
	 * Sets the cancel flag only when a capture is running and pParam is the one that capture
	 * stored. It then calls CancelCapture whether or not the flag was set, and logs SDK errors
	 * instead of raising them.
	 */
	private void cancel(NDMDigitalPersonaUareUDevice device, Pointer pParam) {
		if (device != null) {
			if (isCapturing && pParam != null && pParam.equals(device.pCaptureParam)) {
				device.cancelCapturing = true;
			}
			try {
				device.getReader().CancelCapture();
			} catch (UareUException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			// If a capture holds captureEvent, this waits until the capture releases it, so the
			// flag is reset only after the capture loop has acted on it.
			synchronized (device.captureEvent) {
				device.cancelCapturing = false;
			}
		}
	}

    /**
     * Marks capturing as finished
     * @param device Device that was capturing
     * @param reset Not used
     */
    private void finishCapture(NDMDigitalPersonaUareUDevice device, boolean reset) {
        if (device == null) {
            throw new NullPointerException("device");
        }
        isCapturing = false;
    }

	/**
	 * Stops any capture on the device before closing it. Devices that never got permission are not
	 * closed, because CLOSE would report them as not initialized.
	 */
	@Override
	protected void free(NDMDevice value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		NDMDigitalPersonaUareUDevice device = (NDMDigitalPersonaUareUDevice)value;
		cancel(device, device.pCaptureParam);
		if (device.isInitialized()) {
			closeDevice(device);
		}
	}

	/**
	 * Needs the Android context for USB access and the reader collection, and refuses API levels
	 * below 19.
	 */
	@Override
	protected void plugInternal(String directory) {
		if (NCore.getContext() == null) {
			throw new NullPointerException("Android context is not set. Use NCore.setContext()");
		}
		if (Build.VERSION.SDK_INT < 19) {
			throw new UnsupportedOperationException("Android API Level is lower than minimum required API 19");
		}
		// The ConditionVariable, thread and handler must exist before updateDeviceList, because
		// later device calls post to mThread.
		mSig = new ConditionVariable();
		apiThread =new HandlerThread("th");
		apiThread.start();
		mThread = new LooperThread(apiThread.getLooper());

		updateDeviceList();
	}

	/**
	 * Quits the looper; messages posted after this are not handled.
	 */
	@Override
	protected void unplugInternal() {
		apiThread.quit();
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
	 * While a capture runs, returns the current list without enumerating readers. Otherwise it
	 * lists the connected readers and reuses the existing device object whose serial number
	 * matches, so its permission and open state survive. Readers seen for the first time are
	 * wrapped in new objects.
	 */
	@Override
	public List<NDMDevice> updateDeviceListInternal() {
		List<NDMDevice> devices = new ArrayList<NDMDevice>();
		try {
			if (isCapturing) {
				devices = getDevices();
			} else {
				ReaderCollection readers = UareUGlobal.GetReaderCollection(NCore.getContext().getApplicationContext());
				readers.GetReaders();
				if (readers.size() == 0) {
					return devices;
				}
				for (Reader reader : readers) {
					boolean found = false;
					// Devices absent from the new collection are not copied, so unplugged readers
					// drop out of the returned list.
					for (NDMDevice value : getDevices()) {
						if (value instanceof NDMDigitalPersonaUareUDevice
								&& ((NDMDigitalPersonaUareUDevice) value).serialNumber.equals(reader.GetDescription().serial_number))  {
							found = true;
							devices.add(value);
							break;
						}
					}
					if (!found) {
						devices.add(new NDMDigitalPersonaUareUDevice(reader));
					}
				}
			}
		} catch (Throwable e) {
			// Enumeration errors are only logged, and the list built so far is returned; it may be
			// empty or partial.
			Log.e(TAG, e.toString(), e);
		}
		return devices;
	}

	@Override
	public EnumSet<NDeviceType> getDeviceType(Pointer pDevice) {
		return EnumSet.of(NDeviceType.FINGER_SCANNER);
	}

	/**
	 * For model M and serial S this gives "Digital Persona U.are.U M (S)".
	 */
	@Override
	public String getDeviceId(Pointer pDevice) {
		NDMDigitalPersonaUareUDevice device = NDMDevice.fromHandle(pDevice, NDMDigitalPersonaUareUDevice.class);
		return String.format("%s %s (%s)",
			NDM_DIGITALPERSONA_UAREU_MAKE,
			device.model,
			device.serialNumber);
	}

	@Override
	public String getDeviceDisplayName(Pointer pDevice) {
		NDMDigitalPersonaUareUDevice device = NDMDevice.fromHandle(pDevice, NDMDigitalPersonaUareUDevice.class);
		return String.format("%s %s", NDM_DIGITALPERSONA_UAREU_MAKE, device.model);
	}

	@Override
	public String getDeviceMake(Pointer pDevice) {
		return NDM_DIGITALPERSONA_UAREU_MAKE;
	}

	@Override
	public String getDeviceModel(Pointer pDevice) {
		return NDMDevice.fromHandle(pDevice, NDMDigitalPersonaUareUDevice.class).getModel();
	}

	@Override
	public String getDeviceSerialNumber(Pointer pDevice) {
		return NDMDevice.fromHandle(pDevice, NDMDigitalPersonaUareUDevice.class).getSerialNumber();
	}

	@Override
	public int getBiometricDeviceVendorId(Pointer pDevice) {
		return NDMDevice.fromHandle(pDevice, NDMDigitalPersonaUareUDevice.class).getVendorId();
	}

	@Override
	public int getBiometricDeviceProductId(Pointer pDevice) {
		return NDMDevice.fromHandle(pDevice, NDMDigitalPersonaUareUDevice.class).getProductId();
	}

	/**
	 * Entry point for cancelling a capture; pParam must match the one captureFScanner stored for
	 * the flag to be set.
	 */
	@Override
	public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {
		NDMDigitalPersonaUareUDevice device = NDMDevice.fromHandle(pDevice, NDMDigitalPersonaUareUDevice.class);
		cancel(device, pParam);
	}

	@Override
	public EnumSet<NBiometricType> getBiometricDeviceBiometricType(Pointer pDevice) {
		return EnumSet.of(NBiometricType.FINGER);
	}

	@Override
	public NFImpressionType[] getFScannerSupportedImpressionTypes(Pointer pDevice) {
		return new NFImpressionType[] {
			NFImpressionType.LIVE_SCAN_PLAIN
		};
	}

	/**
	 * Captures one plain live-scan image. Only automatic mode is supported. The loop feeds each
	 * frame and its mapped status to the preview callback, whose return value decides whether the
	 * loop ends.
	 */
	@Override
	public NBiometricStatus captureFScanner(Pointer pDevice, NObject captureInfo,
			NFImpressionType impressionType, NFPosition position, NFPosition[] arMissingPositions, boolean automatic,
			int timeoutMilliseconds, NFAttributes[] objects, NImage[] images,
			int imagesLength, NDMInterfaceV1.FScannerPreview preview, Pointer pParam) {

		NDMDigitalPersonaUareUDevice device = NDMDevice.fromHandle(pDevice, NDMDigitalPersonaUareUDevice.class);
		NImage image = null;
		NBiometricStatus status = NBiometricStatus.NONE;
		boolean detectFinger = true;

		if (!automatic) {
			throw new UnsupportedOperationException("Module does not support non-automatic capturing");
		}

		// Check-and-set under the module lock, so a second capture started on any device fails
		// instead of sharing the handler.
		synchronized (this) {
			if(isCapturing) {
				throw new IllegalStateException("Scanner is already capturing");
			}
			isCapturing = true;
		}
		// Holding captureEvent for the whole capture makes cancel and free wait until the finally
		// block has run.
		synchronized (device.captureEvent) {
			try {
				captureInfo.setProperty("Fingers.PerformDetection", detectFinger);

				// Stored before the first frame so that a cancel issued during initialization or
				// open can already match.
				device.pCaptureParam = pParam;
				initialize(device);
				openDevice(device);
				// Streaming takes priority when both modes are available; stopStreaming runs after
				// the loop ends with a final status.
				if (device.isCanStream()) {
					startStreaming(device);
					do {
						if (device.cancelCapturing) {
							status = NBiometricStatus.CANCELED;
						} else {
							Reader.CaptureResult captureResult = getStreamImage(device);
							// When a result carries no image, image keeps the previous frame, so
							// the preview callback sees the last good frame with the new status.
							if (captureResult != null) {
								if (captureResult.image != null) {
									// Only the first view is used, wrapped as 8-bit grayscale with
									// width passed for both row-size arguments, and tagged with
									// the resolution chosen at open.
									Fid.Fiv imageData = captureResult.image.getViews()[0];
									image = NImage.fromData(NPixelFormat.GRAYSCALE_8U, imageData.getWidth(),
											imageData.getHeight(), imageData.getWidth(), imageData.getWidth(),
											ByteBuffer.wrap(imageData.getImageData()));
									image.setHorzResolution(device.getImageResolution());
									image.setVertResolution(device.getImageResolution());
								}
								status = qualityToNBiometricStatus(captureResult.quality);
							}
						}

						// The preview callback may change the status, for example turning a
						// frame's OK into a non-final status to keep scanning.
						status = preview.preview(device, captureInfo, image, status, pParam);
					} while (!status.isFinal());
					stopStreaming(device);
				} else if (device.isCanCapture()) {
					do {
						if (device.cancelCapturing) {
							status = NBiometricStatus.CANCELED;
						} else {
							// Each call is a blocking single capture on the handler thread; cancel
							// reaches it through CancelCapture.
							Reader.CaptureResult captureResult = grabImage(device);
							if (captureResult != null) {
								if (captureResult.image != null) {
									Fid.Fiv imageData = captureResult.image.getViews()[0];
									image = NImage.fromData(NPixelFormat.GRAYSCALE_8U, imageData.getWidth(),
											imageData.getHeight(), imageData.getWidth(), imageData.getWidth(),
											ByteBuffer.wrap(imageData.getImageData()));
									image.setHorzResolution(device.getImageResolution());
									image.setVertResolution(device.getImageResolution());
								}
								status = qualityToNBiometricStatus(captureResult.quality);
							}
						}

						status = preview.preview(device, captureInfo, image, status, pParam);

					} while (!status.isFinal());
				} else {
					throw new IllegalStateException("Device can not stream nor capture");
				}
			} finally {
				// The image is kept only when the final status is OK. It is then referenced once
				// more before it is returned through images[0]; otherwise the slot is set to null.
				if (status != NBiometricStatus.OK) {
					image = null;
				} else {
					NObject.ref(image.getHandle());
				}
				images[0] = image;
				// Runs even when the loop throws, so isCapturing is always reset and later
				// captures are not refused.
				finishCapture(device, false);
			}


			return status;
		}

	}

	/**
	 * Handler bound to apiThread's looper; it runs every reader operation that the wrapper methods
	 * post.
	 */
	class LooperThread extends Handler {


		LooperThread(Looper looper) {
			super(looper);
		}

		/**
		 * Any Throwable from handleMessage, including errors raised by check and the default
		 * AssertionError, is stored and mSig is opened, so the blocked caller wakes and rethrows
		 * it.
		 */
		@Override
		public void dispatchMessage(Message msg) {
			try {
				super.dispatchMessage(msg);
			} catch (Throwable e) {
				handlerError = e;
				mSig.open();
			}
		}

		/**
		 * Each case opens mSig only after the work is done. Failures after the catch blocks skip
		 * that open and rely on dispatchMessage instead.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INITIALIZE:
			{
				NDMDigitalPersonaUareUDevice device = (NDMDigitalPersonaUareUDevice)msg.obj;
				// Permission is requested until it has been granted. Later INITIALIZE messages
				// just open mSig.
				if (!device.isInitialized()) {
					Reader reader = device.getReader();
					/*
					 *  Request USB permission for the reader
					 */
					permissionIntent = PendingIntent.getBroadcast(NCore.getContext(), 0, new Intent(ACTION_USB_PERMISSION), 0);
					IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
					// Registered without a handler, so onReceive runs on the main thread and can
					// notify while this thread waits.
					NCore.getContext().registerReceiver(mUsbReceiver, filter);
					try {
						synchronized (permissionIntent) {
							// Waits only when the SDK reports that permission is not yet present;
							// a missing notification would leave this thread, and so the caller,
							// blocked.
							if (!DPFPDDUsbHost.DPFPDDUsbCheckAndRequestPermissions(
									NCore.getContext(), permissionIntent, reader.GetDescription().name)) {
								try {
									permissionIntent.wait();
								} catch (InterruptedException e) {
									Log.e(TAG, "Thread was interrupted while waiting for device permission.", e);
								}
							}
						}
						// Set after the wait, only when the reader's USB device now has
						// permission.
						UsbManager usbManager = (UsbManager) NCore.getContext().getSystemService(Context.USB_SERVICE);
						UsbDevice usbDevice = usbManager.getDeviceList().get(reader.GetDescription().name);
						device.setInitialized(usbDevice != null && usbManager.hasPermission(usbDevice));
					} catch (DPFPDDUsbException e) {
						Log.e(TAG, e.getMessage(), e);
					} finally {
						NCore.getContext().unregisterReceiver(mUsbReceiver);
					}
				}
				// Opened even when permission was refused, so OPEN then reports "Not Initialized"
				// to the caller.
				mSig.open();
			}
			break;
			case OPEN:
			{
				NDMDigitalPersonaUareUDevice device = (NDMDigitalPersonaUareUDevice)msg.obj;
				// Opening twice only logs a warning, so repeated captures can call openDevice
				// without closing.
				if (device.isInitialized() && !device.isDeviceOpened()) {
					try {
						Reader reader = device.getReader();
						/*
						 *  Open fingerprint reader
						 */
						reader.Open(Reader.Priority.EXCLUSIVE);
						// Picks the largest reported resolution; for example, resolutions {500,
						// 1000} with a current value of 0 give 1000.
						int resolutions[] = reader.GetCapabilities().resolutions;
						for (int res : resolutions) {
							if(device.getImageResolution() < res) {
								device.setImageResolution(res);
							}
						}
						device.setDeviceOpened(true);
					} catch (UareUException e) {
						check(e);
					}
				} else if (!device.isInitialized()) {
					Log.e(TAG, "Device is not initialised");
					NResult.check(NError.setLast(new IllegalStateException("Not Initialized")));
				} else {
					Log.w(TAG, "Device is already opened");
				}
				mSig.open();
			}
			break;
			case CLOSE:
			{
				NDMDigitalPersonaUareUDevice device = (NDMDigitalPersonaUareUDevice)msg.obj;
				// Close needs both flags; a device that was never opened only logs a warning.
				if (device.isInitialized() && device.isDeviceOpened()) {
					try {
						Reader reader = device.getReader();
						reader.Close();
						device.setDeviceOpened(false);
					} catch (UareUException e) {
						check(e);
					}
				} else if (!device.isInitialized()) {
					Log.e(TAG, "Device is not initialized");
					NResult.check(NError.setLast(new IllegalStateException("Not initialised")));
				} else {
					Log.w(TAG, "Device is not oppened");
				}
				mSig.open();
			}
			break;
			case START_STREAMING:
			{
				NDMDigitalPersonaUareUDevice device = (NDMDigitalPersonaUareUDevice)msg.obj;
				try {
					Reader reader = device.getReader();
					reader.StartStreaming();
				} catch (UareUException e) {
					check(e);
				}
				mSig.open();
			}
			break;
			case STOP_STREAMING:
			{
				NDMDigitalPersonaUareUDevice device = (NDMDigitalPersonaUareUDevice)msg.obj;
				try {
					Reader reader = device.getReader();
					reader.StopStreaming();
				} catch (UareUException e) {
					check(e);
				}
				mSig.open();
			}
			break;
			case GET_STREAM_IMAGE:
			{
				NDMDigitalPersonaUareUDevice device = (NDMDigitalPersonaUareUDevice)msg.obj;
				Reader.CaptureResult captureResult;
				// Cleared first so that a failed call leaves null, not the previous frame's
				// result.
				device.setCaptureResult(null);
				try {
					Reader reader = device.getReader();
					captureResult = reader.GetStreamImage(Fid.Format.ANSI_381_2004,
							Reader.ImageProcessing.IMG_PROC_DEFAULT, device.getImageResolution());
					device.setCaptureResult(captureResult);
				} catch (UareUException e) {
					check(e);
				}
				mSig.open();
			}
			break;
			case GRAB_IMAGE:
			{
				NDMDigitalPersonaUareUDevice device = (NDMDigitalPersonaUareUDevice)msg.obj;
				Reader.CaptureResult captureResult;
				device.setCaptureResult(null);
				try {
					Reader reader = device.getReader();
					// Same as the streaming case but with the blocking Capture call; the result is
					// handed back the same way.
					captureResult = reader.Capture(Fid.Format.ANSI_381_2004,
							Reader.ImageProcessing.IMG_PROC_DEFAULT, device.getImageResolution(), -1);
					device.setCaptureResult(captureResult);
				} catch (UareUException e) {
					check(e);
				}
				mSig.open();
			}
			break;
			// Every code posted by the wrappers is handled above, so this is reached only for
			// other messages; dispatchMessage turns the error into handlerError.
			default:
				throw new AssertionError("Unrecognized message");
			}
		}
	}

}
