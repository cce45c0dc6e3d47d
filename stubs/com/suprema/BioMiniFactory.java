// Stand-in for the Suprema BioMini SDK device factory (vendor SDK not available here).
// Adding a USB device answers success; with no scanner driver here a capture start answers the
// "device not found" code and no frame is ever delivered.
package com.suprema;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BioMiniFactory implements IUsbEventHandler {
	private static final int OK = 0;
	private static final int ERR_DEVICE_NOT_FOUND = 2;

	private final List<IBioMiniDevice> devices = new ArrayList<>();

	public BioMiniFactory(Context context, UsbManager usbManager) {
	}

	public void addDevice(UsbDevice usbDevice) {
		devices.add(new UsbBioMiniDevice());
	}

	public IBioMiniDevice getDevice(int index) {
		return devices.get(index);
	}

	public void close() {
		devices.clear();
	}

	private static final class UsbBioMiniDevice implements IBioMiniDevice {
		private final DeviceInfo info = new DeviceInfo();

		UsbBioMiniDevice() {
			info.deviceSN = "";
		}

		@Override
		public String errString(int code) {
			switch (code) {
			case OK:
				return "OK";
			case ERR_DEVICE_NOT_FOUND:
				return "Device not found";
			default:
				return "Error " + code;
			}
		}

		@Override
		public DeviceInfo getDeviceInfo() {
			return info;
		}

		@Override
		public int getImageWidth() {
			return 0;
		}

		@Override
		public int getImageHeight() {
			return 0;
		}

		@Override
		public int startCapturing(CaptureOption option, CaptureResponder responder) {
			return ERR_DEVICE_NOT_FOUND;
		}

		@Override
		public boolean isCapturing() {
			return false;
		}

		@Override
		public int abortCapturing() {
			return OK;
		}
	}
}
