// Stand-in for the DigitalPersona U.are.U SDK reader interface (vendor SDK not available here).
package com.digitalpersona.uareu;

public interface Reader {
	/**
	 * Priority lists only EXCLUSIVE in this stub, while the SDK's Reader.Priority also offers
	 * COOPERATIVE.
	 */
	enum Priority { EXCLUSIVE }

	enum ImageProcessing { IMG_PROC_DEFAULT }

	enum CaptureQuality {
		GOOD, NO_FINGER, FAKE_FINGER, FINGER_TOO_LEFT, FINGER_TOO_RIGHT, FINGER_TOO_HIGH, FINGER_TOO_LOW,
		FINGER_OFF_CENTER, SCAN_SKEWED, SCAN_TOO_SHORT, SCAN_TOO_LONG, SCAN_TOO_FAST, SCAN_TOO_SLOW,
		SCAN_WRONG_DIRECTION, READER_DIRTY, TIMED_OUT, CANCELED
	}

	class Id {
		public String product_name;
		public int vendor_id;
		public int product_id;
	}

	class Description {
		public String name;
		public String serial_number;
		public final Id id = new Id();
	}

	class Capabilities {
		public boolean can_stream;
		public boolean can_capture;
		public int[] resolutions;
	}

	class CaptureResult {
		public Fid image;
		public CaptureQuality quality;
	}

	Description GetDescription();

	Capabilities GetCapabilities();

	void Open(Priority priority) throws UareUException;

	void Close() throws UareUException;

	void StartStreaming() throws UareUException;

	void StopStreaming() throws UareUException;

	CaptureResult GetStreamImage(Fid.Format format, ImageProcessing processing, int resolution) throws UareUException;

	CaptureResult Capture(Fid.Format format, ImageProcessing processing, int resolution, int timeout) throws UareUException;

	void CancelCapture() throws UareUException;
}
