// Stand-in for the SecuGen FDx SDK Pro library class (vendor SDK not available here).
// Init and open answer success; with no scanner hardware the device info and image calls
// answer 55 (device not found).
package SecuGen.FDxSDKPro;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class JSGFPLib {
	private static final long ERROR_NONE = 0L;
	private static final long ERROR_DEVICE_NOT_FOUND = 55L;
	private static final int SECUGEN_VENDOR_ID = 0x1162;

	private final UsbManager usbManager;

	public JSGFPLib(UsbManager usbManager) {
		this.usbManager = usbManager;
	}

	public long Init(long deviceName) {
		return ERROR_NONE;
	}

	public UsbManager GetUsbManager() {
		return usbManager;
	}

	public UsbDevice GetUsbDevice() {
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			if (device.getVendorId() == SECUGEN_VENDOR_ID) {
				return device;
			}
		}
		return null;
	}

	public long OpenDevice(long devId) {
		return ERROR_NONE;
	}

	public long GetDeviceInfo(SGDeviceInfoParam info) {
		return ERROR_DEVICE_NOT_FOUND;
	}

	public long GetImage(byte[] buffer) {
		return ERROR_DEVICE_NOT_FOUND;
	}

	public long CloseDevice() {
		return ERROR_NONE;
	}

	public long Close() {
		return CloseDevice();
	}
}
