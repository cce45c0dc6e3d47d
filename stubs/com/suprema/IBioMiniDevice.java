// Stand-in for the Suprema BioMini SDK device interface (vendor SDK not available here).
package com.suprema;

public interface IBioMiniDevice {
	enum FrameRate { SHIGH }

	class CaptureOption {
		public FrameRate frameRate;
		public boolean captureImage;
		public int captureTimeout;
	}

	class DeviceInfo {
		public String deviceSN;
	}

	class TemplateData {
	}

	class FingerState {
		public boolean isFingerExist;
	}

	String errString(int code);

	DeviceInfo getDeviceInfo();

	int getImageWidth();

	int getImageHeight();

	int startCapturing(CaptureOption option, CaptureResponder responder);

	boolean isCapturing();

	int abortCapturing();
}
