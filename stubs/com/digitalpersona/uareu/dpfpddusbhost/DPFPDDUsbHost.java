// Stand-in for the DigitalPersona U.are.U USB host helper (vendor SDK not available here).
package com.digitalpersona.uareu.dpfpddusbhost;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public final class DPFPDDUsbHost {
	private DPFPDDUsbHost() {
	}

	/**
	 * Returns true when the named USB device may already be used; otherwise asks for permission
	 * (answered through permissionIntent) and returns false.
	 */
	public static boolean DPFPDDUsbCheckAndRequestPermissions(Context context, PendingIntent permissionIntent, String deviceName)
			throws DPFPDDUsbException {
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		UsbDevice device = usbManager.getDeviceList().get(deviceName);
		if (device == null) {
			throw new DPFPDDUsbException("USB device not found: " + deviceName);
		}
		if (usbManager.hasPermission(device)) {
			return true;
		}
		usbManager.requestPermission(device, permissionIntent);
		return false;
	}
}
