/*
 * Wraps an android.hardware.Camera as a video media device. initialize briefly opens the camera to
 * list NV21 preview formats and picture sizes and to pick defaults. startCapturing opens the
 * camera on its own HandlerThread, applies those choices, queues three callback buffers and starts
 * the preview. Each preview frame becomes an NImage tagged with rotation transforms from the
 * orientation listener and goes into a queue of at most two images, which getCameraFrame drains
 * under captureLock. Focus and still capture wait on monitor objects, with timeouts, for the
 * camera callbacks to hand back their results.
 */
package com.pelnenor.devices.media;

import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.OrientationEventListener;

import com.pelnenor.devices.NCameraStatus;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NImageInfo;
import com.pelnenor.images.NImageRotateFlipType;
import com.pelnenor.io.NMemoryStream;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NRational;
import com.pelnenor.lang.NResult;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NMediaType;
import com.pelnenor.media.NVideoFormat;
import com.pelnenor.util.NPropertyBag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class NDMAndroidCameraDevice extends NDMMediaDevice {

	private static final String TAG = NDMAndroidCameraDevice.class.getSimpleName();
	private static final boolean DEBUG = false;
	/**
	 * Compared with frame-rate numerators, which hold Android fps values scaled by 1000
	 * (denominator 1000), so 24000 means 24 fps.
	 */
	private static final int DEFAULT_MAX_FPS = 24000;
	private static final String FLASH_MODE = "flash_mode";

	private final int id;
	private final int facing;
	private final int naturalOrientation;

	/**
	 * Non-null only between startCapturing and a stop; setFormat uses this to tell whether capture
	 * is running.
	 */
	private volatile Camera camera = null;
	private SurfaceTexture surfaceTexture = null;

	/**
	 * Degrees from the orientation listener, -1 until the first reading; previousOrientation keeps
	 * the last known value for unknown readings.
	 */
	private int previousOrientation = -1,
				orientation = -1;
	private volatile byte[] pictureBuffer = null;

	/**
	 * captureLock guards mImageQueue and wakes frame readers; getFrameLock serializes format
	 * changes with still capture; the three Evt objects hand results from camera callbacks to
	 * waiting callers.
	 */
	private final Object captureLock = new Object();
	private final Object getFrameLock = new Object();
	private final Object startPreviewEvt = new Object();
	private final Object captureCameraStillEvt = new Object();
	private final Object focusEvt = new Object();

	/**
	 * Timeouts in milliseconds; a wait that times out returns normally, so callers just see no
	 * result.
	 */
	private static final int startCapturingTimeout = 10 * 1000;
	private static final int stillCaptureTimeout = 30 * 1000;
	private static final int focusTimeout = 20 * 1000;

	private volatile NVideoFormat previewFormat = null;
	private volatile NVideoFormat pictureFormat = null;
	private List<NVideoFormat> previewFormats = new ArrayList<NVideoFormat>();
	private List<NVideoFormat> pictureFormats = new ArrayList<NVideoFormat>();

	private boolean isFocusRegionSupported;
	private boolean isFocusSupported;

	private volatile boolean focusResult = false;

	private HandlerThread captureThread = null;
	private NDMAndroidCameraDeviceThreadHandler threadHandler = null;

	private long mGlobalTime = 0;
	private long timeStamp = 0;

	/**
	 * Created on the first startCapturing and reused afterwards; previewCallback relies on it
	 * being non-null.
	 */
	private List<NImage> mImageQueue = null;

	private OrientationEventListener orientationListener = new OrientationEventListener(NCore.getContext(), SensorManager.SENSOR_DELAY_NORMAL) {

		@Override
		public void onOrientationChanged(int orientation) {
			if (orientation == ORIENTATION_UNKNOWN) {
				NDMAndroidCameraDevice.this.orientation = previousOrientation;
			} else {
				NDMAndroidCameraDevice.this.orientation = orientation;
				previousOrientation = orientation;
			}
		}
	};

	// Frames are delivered through the preview callback buffers; the SurfaceTexture only serves as the preview target.
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// The format is read per frame, so frames built after a setFormat restart use the new
			// size.
			previewFormat = (NVideoFormat)getCurrentFormat();
			NImage img = NImage.fromVideoSample(previewFormat, data);
			// Returns the buffer to the camera so it can be refilled; only three buffers are
			// queued, so frames would stop arriving if buffers were not handed back.
			camera.addCallbackBuffer(data);
			NImageInfo info = img.getInfo();
			// ViewTransform depends only on facing and sensor mounting, while the transform also
			// follows the current device orientation.
			info.setProperty("ViewTransform", getViewFlipType(NDMAndroidCameraDevice.this));
			info.setTransform(getFlipType(NDMAndroidCameraDevice.this, orientation));
			info.dispose();
			synchronized (captureLock) {
				// When two images are already waiting, the oldest is disposed, so a slow reader
				// sees at most two frames with the newest last.
				if (mImageQueue.size() > 1) {
					NImage tmp = mImageQueue.remove(0);
					tmp.dispose();
				}
				mImageQueue.add(img);
				captureLock.notify();
			}
		}
	};

	private final Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			synchronized (focusEvt) {
				// Stored under focusEvt so focusCamera reads it only after being woken.
				focusResult = success;
				focusEvt.notify();
            }
		}
	};

	private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			synchronized (captureCameraStillEvt) {
				// Registered as the JPEG callback in takePicture, so data holds the encoded
				// picture.
				pictureBuffer = data;
				captureCameraStillEvt.notify();
			}
		}
	};

	private final class NDMAndroidCameraDeviceThreadHandler extends Handler {

		private static final int START_CAPTURE_MSG = 1;

		NDMAndroidCameraDeviceThreadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_CAPTURE_MSG:
				synchronized (startPreviewEvt) {
					// Opening on the handler thread makes camera callbacks run on this thread's
					// looper rather than on the caller's thread.
					camera = Camera.open(id);
					startPreviewEvt.notify();
				}
				break;
			default:
				return;
			}
		}
	}

	private void initCameraBuffers(NDMAndroidCameraDevice instance) {
		Camera.Parameters params = instance.camera.getParameters();
		int width = params.getPreviewSize().width, height = params.getPreviewSize().height;
		int planeSize = width * height;
		// NV21 holds a full luma plane plus interleaved VU at half width and half height; for
		// 640x480 that is 307200 + 320*240*2 = 460800 bytes, and odd sizes round up, so width 641
		// gives 321 columns.
		int vu_size = (int)Math.ceil(width/2.0) * (int)Math.ceil(height/2.0) * 2;
		for (int i=0; i<3; ++i) {
			instance.camera.addCallbackBuffer(new byte[planeSize + vu_size]);
		}
	}

	private final void startCameraThread() {
		captureThread = new HandlerThread("Camera: " + this.id + " thread");
		captureThread.start();
		threadHandler = new NDMAndroidCameraDeviceThreadHandler(captureThread.getLooper());
		// The message is sent while holding the monitor, so the handler's notify can run only once
		// wait has released it and cannot be missed; if opening takes longer than the timeout,
		// camera may still be null afterwards.
		synchronized (startPreviewEvt) {
			threadHandler.sendEmptyMessage(NDMAndroidCameraDeviceThreadHandler.START_CAPTURE_MSG);
			try {
				startPreviewEvt.wait(startCapturingTimeout);
            } catch (InterruptedException ex) {
            	NResult.check(NError.setLast(ex));
            }
        }
    }

	//When stopped internally, state of capturing is not changed, it remains as it is.
	//Otherwise, change state of capturing.
	private void stopCapturingInternal(boolean changeState) {
		// Preview callbacks are cleared before release so no frame arrives for a released camera.
		camera.stopPreview();
		camera.setPreviewCallbackWithBuffer(null);
		camera.setPreviewCallback(null);
		// The texture is released here, so startCapturing has to create a new one.
		surfaceTexture.release();
		surfaceTexture = null;
		camera.release();
		camera = null;
		if (captureThread != null) {
			captureThread.quit();
			captureThread = null;
		}
		orientationListener.disable();
		// Passing true sets capturing to false; passing false, as setFormat does, sets it to true
		// so frame readers keep waiting across the restart.
		setCapturing(!changeState);

		// Queued frames are disposed and every waiting getCameraFrame is woken, so readers
		// re-check isCapturing and return null once capturing is false.
		synchronized (captureLock) {
			if (mImageQueue != null && !mImageQueue.isEmpty()) {
				Iterator<NImage> iterator = mImageQueue.iterator();
				while (iterator.hasNext()) {
					NImage img = iterator.next();
					iterator.remove();
					img.dispose();
				}
			}
			captureLock.notifyAll();
		}
	}

	/**
	 * Applies the "flash_mode" stored in default preferences (off by default) only if the camera
	 * lists it; a null list means no flash, and any exception is only logged so a flash problem
	 * never stops startCapturing.
	 */
	private void setFlashMode(Camera.Parameters params) {
		try {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(NCore.getContext());
			String flashMode = sharedPreferences.getString(FLASH_MODE, Camera.Parameters.FLASH_MODE_OFF);

			List<String> flashModes = params.getSupportedFlashModes();

			if (flashModes == null) {
				Log.e(TAG, "Camera does not support flash");
			} else {
				boolean found = false;
				for (String flashMod : flashModes) {
					if (flashMode.equals(flashMod)) {
						params.setFlashMode(flashMode);
						found = true;
					}
				}
				if (!found) {
					Log.e(TAG, "Unsupported flash mode for selected camera");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	NDMAndroidCameraDevice(int id) {
		super(NMediaType.VIDEO);
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		// Reads facing and mounting orientation without opening the camera.
		Camera.getCameraInfo(id, cameraInfo);

		this.id = id;
		facing = cameraInfo.facing;
		naturalOrientation = cameraInfo.orientation;
		surfaceTexture = new SurfaceTexture(id);
	}

	@Override
	protected void dispose(boolean disposing) {
		super.dispose(disposing);
	}

	public final void initialize() {

		// Opened only for the duration of the enumeration and released at the end.
		Camera tcamera = Camera.open(this.id);

		Camera.Parameters params = tcamera.getParameters();
		for (Camera.Size psize : params.getSupportedPreviewSizes()) {
			// One format per preview size and fps range, using the range minimum as the rate; two
			// sizes with three ranges give up to six entries, and contains skips duplicates.
			for (int[] fps : params.getSupportedPreviewFpsRange()) {
				NVideoFormat pf = new NVideoFormat();
				pf.setWidth(psize.width);
				pf.setHeight(psize.height);
				pf.setMediaSubtype(825382478); // NV21 FourCC
				pf.setFrameRate(new NRational(fps[0], 1000));
				if (!previewFormats.contains(pf)) {
					previewFormats.add(pf);
				}
			}
		}

		//Try to find format with 640x480 res and at most 24 fps
		NVideoFormat currentMaxUnder24 = null;
		// The first 640x480 entry is taken; a later one replaces it when its rate is at most 24000
		// and the current one is above 24000 or slower. For rates 30000, 15000, 24000 the result
		// is 24000; when only 30000 exists it stays chosen.
		for (NVideoFormat f : previewFormats) {
			if (f.getWidth() == 640 && f.getHeight() == 480) {
				if (currentMaxUnder24 == null) {
					currentMaxUnder24 = f;
				} else {
					if (f.getFrameRate().numerator <= DEFAULT_MAX_FPS) {
						if (currentMaxUnder24.getFrameRate().numerator > DEFAULT_MAX_FPS || currentMaxUnder24.getFrameRate().numerator < f.getFrameRate().numerator) {
							currentMaxUnder24 = f;
						}
					}
				}
			}
		}

		if (currentMaxUnder24 != null) {
			try {
				// A copy, so later changes to previewFormat leave the list entry as it was.
				previewFormat = (NVideoFormat) currentMaxUnder24.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}

		//If no format was chosen, fall back to the current camera parameters
		if (previewFormat == null) {
			// Uses the camera's current preview size and the minimum of its current fps range.
			previewFormat = new NVideoFormat();
			previewFormat.setWidth(params.getPreviewSize().width);
			previewFormat.setHeight(params.getPreviewSize().height);
			previewFormat.setMediaSubtype(825382478); // NV21 FourCC
			int[] fpsrng = new int[2];
			params.getPreviewFpsRange(fpsrng);
			previewFormat.setFrameRate(new NRational(fpsrng[0], 1000));
		}

		for (Camera.Size psize : params.getSupportedPictureSizes()) {
			NVideoFormat pf = new NVideoFormat();
			pf.setWidth(psize.width);
			pf.setHeight(psize.height);
			pf.setMediaSubtype(825382478); // NV21 FourCC
			pictureFormats.add(pf);
		}

		NVideoFormat currentMaxStillFormat = null;
		if (pictureFormats != null && !pictureFormats.isEmpty()) {
			for (NVideoFormat f : pictureFormats) {
				// Keeps the largest area, and ties keep the earlier size; 4000x3000 (12,000,000)
				// beats 4608x2592 (11,943,936).
				if (currentMaxStillFormat == null || ((f.getWidth() * f.getHeight()) > (currentMaxStillFormat.getWidth() * currentMaxStillFormat.getHeight()))) {
					currentMaxStillFormat = f;
				}
			}
		}

		if (currentMaxStillFormat != null) {
			try {
				pictureFormat = (NVideoFormat) currentMaxStillFormat.clone();
			} catch (CloneNotSupportedException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}

		if (pictureFormat == null) {
			pictureFormat = new NVideoFormat();
			pictureFormat.setWidth(params.getPictureSize().width);
			pictureFormat.setHeight(params.getPictureSize().height);
			pictureFormat.setMediaSubtype(825382478); // NV21 FourCC
		}

		// Focus areas exist only from API 14, so older versions report no region support; focus
		// itself is always reported as supported.
		isFocusRegionSupported = (Build.VERSION.SDK_INT > 13) ? (params.getMaxNumFocusAreas() > 0) : false;
		isFocusSupported = true;

		tcamera.release();
	}

	@Override
	public String getId() {
		// The display name followed by " #" and the camera index.
		return getDisplayName() + " #" + id;
	}

	@Override
	public String getDisplayName() {
		String postfix = new String();
		if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			postfix = "Front";
		} else {
			postfix = "Rear";
		}
		return this.getMake() + " Camera" + " (" + postfix + ")";
	}

	@Override
	public void startCapturing() {
		if (mImageQueue == null) {
			mImageQueue = new ArrayList<NImage>();
		}
		// Blocks until the camera thread has opened the camera or the timeout passes; camera is
		// used right after this.
		startCameraThread();

		// The constructor's texture serves the first start; a new one follows each stop, because
		// stopCapturingInternal releases the previous one.
		if (surfaceTexture == null) {
			surfaceTexture = new SurfaceTexture(id);
		}
		final Camera.Parameters params = camera.getParameters();
		try {
			params.setPreviewSize(previewFormat.getWidth(), previewFormat.getHeight());
			params.setPreviewFormat(ImageFormat.NV21);

			// Looks for a supported range whose minimum equals the chosen rate and keeps the
			// largest maximum; for 15000 with ranges [15000,15000] and [15000,30000] it picks
			// [15000,30000]. With no match the pair stays {rate, 0}.
			int fpsrng[] = new int[] { previewFormat.getFrameRate().numerator, 0 };
			for (int[] fps : params.getSupportedPreviewFpsRange()) {
				if (fps[0] == fpsrng[0] && fps[1] >= fpsrng[1]) {
			    	fpsrng = fps;
				}
			}

			params.setPreviewFpsRange(fpsrng[0], fpsrng[1]);
			params.setPictureSize(pictureFormat.getWidth(), pictureFormat.getHeight());
			setFlashMode(params);
			// Any failure while building or applying parameters releases the camera and is reported
			// through check, so the preview never runs with parameters other than the chosen ones.
			camera.setParameters(params);
		} catch (RuntimeException e) {
			// Releases the camera and clears capturing before reporting the failure.
			stopCapturingInternal(true);
			check(e);
		}

		try {
			// An IOException from the texture is reported through check without releasing the
			// camera.
			camera.setPreviewTexture(surfaceTexture);
			camera.setPreviewCallbackWithBuffer(previewCallback);
		} catch (IOException e) {
			check(e);
		}

		// Buffers are sized from the preview size, so they must be queued after the parameters are
		// applied and before preview starts.
		initCameraBuffers(this);

		// The listener is enabled only while capturing and is disabled again in
		// stopCapturingInternal.
		orientationListener.enable();
		camera.startPreview();
		setCapturing(true);
	}

	@Override
	public void stopCapturing() {
		stopCapturingInternal(true);
	}

	@Override
	public NMediaFormat[] getFormats() {
		// Returns null when no preview formats are known, otherwise copies so callers cannot
		// change the stored list.
		NMediaFormat[] result = null;
		if (previewFormats != null && previewFormats.size() > 0) {
			result = new NMediaFormat[previewFormats.size()];
			for (int i = 0; i < previewFormats.size(); i++) {
				try { 
					result[i] = (NVideoFormat) previewFormats.get(i).clone();
				} catch (CloneNotSupportedException e) {
					check(e);
				}
			}
		}
		return result;
	}

	@Override
	public NMediaFormat getCurrentFormat() {
		NVideoFormat result = null;
		try {
			// A copy, so callers cannot alter the active format; previewFormat is set by
			// initialize.
			result = (NVideoFormat) previewFormat.clone();
		} catch (CloneNotSupportedException e) {
			check(e);
		}
		return result;
	}

	@Override
	public void setFormat(NMediaFormat format) {
		synchronized (getFrameLock) {
			// If capture is running, the camera is restarted with the new format under
			// getFrameLock so a still capture cannot run in between.
			boolean wasStarted = camera != null;
			if (wasStarted) {
				stopCapturingInternal(false);
			}
			previewFormat = (NVideoFormat)format;
			if (wasStarted) {
				startCapturing();
			}
		}
	}

	@Override
	public NImage getCameraFrame() {
		NImage result = null;
		synchronized (captureLock) {
			// Returns the oldest queued frame, waits while capturing with an empty queue, and
			// returns null once capturing stops; an interrupt only repeats the check.
			while (isCapturing()) {
				if (mImageQueue.size() > 0) {
					result = mImageQueue.remove(0);
					break;
				} else {
					try {
						captureLock.wait();
					} catch (InterruptedException e) {
						//Interrupted
					}
				}
			}
			return result;
		}
	}

    private static int focusCoordinateToAndroidCoordinate(float in) throws IllegalStateException {
    	if (in > 1 || in < 0) {
    		throw new IllegalStateException("Invalid focus region");
    	}
    	// Maps 0..1 onto Android's -1000..1000: 0 gives -1000, 0.25 gives -500, 0.5 gives 0 and 1
    	// gives 1000.
    	return (int)Math.ceil(2000 * in - 1000); //android value is from -1000 to 1000
    }

    private static float androidToFocusRegionCoordinate(int in) {
    	//android value is from -1000 to 1000
    	return (float)((float)in / 2000) + 0.5f;
    }

    private static NImageRotateFlipType getFlipType(NDMAndroidCameraDevice device, int orientation) {
    	NImageRotateFlipType result = NImageRotateFlipType.ROTATE_NONE_FLIP_NONE;
			boolean isFrontCamera = device.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
			int cameraOrientation = device.naturalOrientation;

			int sensorOrientationDegrees = 0;
			// Buckets the device orientation to the nearest quarter turn, so 100 gives 90 and 350
			// gives 0; -1 (no reading yet) matches no bucket and stays 0.
			if (orientation >= 315 || (orientation >= 0 && orientation < 45)) {
				sensorOrientationDegrees = 0;
			} else if (orientation >= 45 && orientation < 135) {
				sensorOrientationDegrees = 90;
			} else if (orientation >= 135 && orientation < 225) {
				sensorOrientationDegrees = 180;
			} else if (orientation >= 225 && orientation < 315) {
				sensorOrientationDegrees = 270;
			}

			if (isFrontCamera) {
				// The front camera turns the opposite way: mounting 270 with device 90 gives 360 -
				// 90 + 270 = 540, which is 180 after the modulo; a rear camera mounted at 90 with
				// device 90 gives 180.
				sensorOrientationDegrees = 360 - sensorOrientationDegrees + cameraOrientation;
			} else {
				sensorOrientationDegrees += cameraOrientation;
		}
			sensorOrientationDegrees %= 360;

			switch (sensorOrientationDegrees) {
		case 0:
			result = NImageRotateFlipType.ROTATE_NONE_FLIP_NONE;
			break;
		case 90:
			result = NImageRotateFlipType.ROTATE_90_FLIP_NONE;
			break;
		case 180:
			result = NImageRotateFlipType.ROTATE_180_FLIP_NONE;
			break;
		case 270:
			result = NImageRotateFlipType.ROTATE_270_FLIP_NONE;
			break;
	    }
		return result;
    }

    private static NImageRotateFlipType getViewFlipType(NDMAndroidCameraDevice device) {
		NImageRotateFlipType result = NImageRotateFlipType.ROTATE_NONE_FLIP_NONE;
		boolean isFrontCamera = device.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
		int cameraOrientation = device.naturalOrientation;

		// Subtracting the mounting for the front camera and then negating gives the mounting angle
		// for both cameras, so only the horizontal flip differs; a front camera mounted at 270
		// gives ROTATE_270_FLIP_X.
		int sensorOrientationDegrees = 0;
		if (isFrontCamera) {
			sensorOrientationDegrees -= cameraOrientation;
		} else {
			sensorOrientationDegrees += cameraOrientation;
		}
		if (sensorOrientationDegrees < 0) {
			sensorOrientationDegrees *= -1;
		}
		sensorOrientationDegrees %= 360;

		switch (sensorOrientationDegrees) {
		case 0:
			result = isFrontCamera ? NImageRotateFlipType.ROTATE_NONE_FLIP_X : NImageRotateFlipType.ROTATE_NONE_FLIP_NONE;
			break;
		case 90:
			result = isFrontCamera ? NImageRotateFlipType.ROTATE_90_FLIP_X : NImageRotateFlipType.ROTATE_90_FLIP_NONE;
			break;
		case 180:
			result = isFrontCamera ? NImageRotateFlipType.ROTATE_180_FLIP_X : NImageRotateFlipType.ROTATE_180_FLIP_NONE;
			break;
		case 270:
			result = isFrontCamera ? NImageRotateFlipType.ROTATE_270_FLIP_X : NImageRotateFlipType.ROTATE_270_FLIP_NONE;
			break;
		default:
			result = isFrontCamera ? NImageRotateFlipType.ROTATE_NONE_FLIP_X : NImageRotateFlipType.ROTATE_NONE_FLIP_NONE;
			break;
	    }
		return result;
    }

    @Override
    public boolean isFocusSupported() {
        return isFocusSupported;
    }

    @Override
    public boolean isFocusRegionSupported() {
        return isFocusRegionSupported;
    }

    @Override
    public RectF getFocusRegion() {
        // Returns null when regions are unsupported or none are set, otherwise the first area
        // mapped back to 0..1 units.
        if (!isFocusRegionSupported()) {
            return null;
        }

        Camera.Parameters params = camera.getParameters();
        List<Camera.Area> areaList = params.getFocusAreas();
        if (areaList == null || areaList.size() <= 0) {
        	return null;
        }
        //Only the first focus area is used.
        Camera.Area cameraArea = areaList.get(0);

        final float left = androidToFocusRegionCoordinate(cameraArea.rect.left);
        final float upper = androidToFocusRegionCoordinate(cameraArea.rect.top);
        final float right = androidToFocusRegionCoordinate(cameraArea.rect.right);
        final float lower = androidToFocusRegionCoordinate(cameraArea.rect.bottom);

        RectF result = new RectF(left, upper, right, lower);
        return result;
    }

    @Override
	public void seFocusRegion(RectF value) {
    	// Each edge is converted, and an edge outside 0..1 is reported through check.
    	int left = 0, upper = 0, right = 0, lower = 0;
    	try {
    		left = focusCoordinateToAndroidCoordinate(value.left);
    		upper = focusCoordinateToAndroidCoordinate(value.top);
    		right = focusCoordinateToAndroidCoordinate(value.right);
    		lower = focusCoordinateToAndroidCoordinate(value.bottom);
    	} catch (IllegalStateException e) {
    		check(e);
    	}

    	Rect focusRectangle = new Rect(left, upper, right, lower);
    	List<Camera.Area> cameraAreas = new ArrayList<Camera.Area>();
    	//Only a single focus area is set.
    	cameraAreas.add(new Camera.Area(focusRectangle, 1000));

    	Camera.Parameters cp = camera.getParameters();
    	cp.setFocusAreas(cameraAreas);
    	camera.setParameters(cp);
    }

    @Override
    public void resetFocus() {
    	if (!isFocusSupported()) {
    		check(new UnsupportedOperationException("Camera focus is not supported"));
    	}
    	if(isFocusRegionSupported()) {
    		Camera.Parameters cp = camera.getParameters();
    		// Clearing the areas returns focus metering to the camera's own choice before
    		// autofocus is cancelled.
    		cp.setFocusAreas(null);
    		camera.setParameters(cp);
    	}
    	camera.cancelAutoFocus();
    }

    @Override
	public NCameraStatus focusCamera() {
    	if (!isFocusSupported()) {
    		check(new UnsupportedOperationException("Camera focus is not supported"));
    	}
    	NCameraStatus result = NCameraStatus.AUTO_FOCUS_FAILURE;
    	boolean res = false;
    	// Holding this serializes overlapping focus requests.
    	synchronized (this) {
        	synchronized (focusEvt) {
        		// The callback needs focusEvt, which it can take only once wait releases it, so
        		// resetting focusResult after autoFocus is still in time and a timeout yields
        		// AUTO_FOCUS_FAILURE.
        		camera.cancelAutoFocus();
        	    camera.autoFocus(focusCallback);
    		    try {
    		    	focusResult = false;
    		    	focusEvt.wait(focusTimeout);
    		    	res = focusResult;
    		    } catch (InterruptedException e) {
    		    	check(e);
    		    }
        	}
        	if (res) {
    		    result = NCameraStatus.OK;
    	    }
    	}
        return result;
    }

    @Override
    public NVideoFormat[] getCameraStillFormats() {
    	NVideoFormat[] result = null;
		// Returns null when no picture sizes are known, otherwise copies of each.
		if (pictureFormats != null && pictureFormats.size() > 0) {
			result = new NVideoFormat[pictureFormats.size()];
			for (int i = 0; i < pictureFormats.size(); i++) {
				try { 
					result[i] = (NVideoFormat) pictureFormats.get(i).clone();
				} catch (CloneNotSupportedException e) {
					check(e);
				}
			}
		}
		return result;
	}

    @Override
	public NVideoFormat getCameraCurrentStillFormat() {
		NVideoFormat result = null;
		try { 
			result = (NVideoFormat) pictureFormat.clone();
		} catch (CloneNotSupportedException e) {
			check(e);
		}
		return result;
	}

    @Override
	public void setCameraCurrentStillFormat(NVideoFormat format) {
    	// A format not in the list is reported through check before the camera parameters are
    	// changed.
    	if (!pictureFormats.contains(format)) {
    		check(new IllegalArgumentException("Format is not supported"));
    	}
    	synchronized (getFrameLock) {
    		Camera.Parameters params = camera.getParameters();
    		params.setPictureSize((int) format.getWidth(), (int) format.getHeight()); 
			params.setPictureFormat(ImageFormat.JPEG);
			camera.setParameters(params);
			pictureFormat = format;
    	}
	}

    @Override
	public NCameraStatus captureCameraStill() {
		NCameraStatus result = NCameraStatus.NONE;
		NMemoryStream stream = null;
		byte[] bufferLocal = null; 
		int tempOr = -1;
		// getFrameLock keeps setFormat from restarting the camera during the shot, and the
		// orientation is taken at shutter time for the transform.
		synchronized (getFrameLock) {
			synchronized (captureCameraStillEvt) {
				try {
					tempOr = orientation;
					// The picture callback cannot store the data until wait releases
					// captureCameraStillEvt, so the notify cannot be missed; on timeout
					// pictureBuffer stays null and stream stays null.
					camera.takePicture(null, null, null, pictureCallback);
					captureCameraStillEvt.wait(stillCaptureTimeout);
				} catch (InterruptedException e) {
					check(e);
				} finally {
					// Android stops the preview for takePicture, so it is restarted whether or not
					// the wait succeeded.
					camera.startPreview();
				}
				bufferLocal = pictureBuffer;
				pictureBuffer = null;
			}
			if (bufferLocal != null) {
				stream = new NMemoryStream(bufferLocal);
			}
		}
		result = NCameraStatus.NONE;
		// OK is returned only when stillCapturedCallback is set, and the callback is called even
		// when no picture arrived and stream is null.
		if (stillCapturedCallback != null) {
			NPropertyBag properties = new NPropertyBag();
			properties.add("Transform", getFlipType(this, tempOr).getValue());
			properties.add("ViewTransform", getViewFlipType(this).getValue());
			stillCapturedCallback.stillCaptured(this, stream, null, properties, pCaptureParam);
			result = NCameraStatus.OK;
		}
		return result;
	}
}
