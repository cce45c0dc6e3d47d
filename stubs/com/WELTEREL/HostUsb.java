// Stand-in for the TCS2 reader SDK's HostUsb (missing from the first commit): the USB host
// transport LAPI's native library calls back into. It finds the reader by vendor/product id with
// Android's UsbManager, opens it and does bulk transfers on its first interface.
package com.WELTEREL;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class HostUsb {
    private final UsbManager usbManager;
    private final int vendorId;
    private final int productId;
    private UsbDevice device;
    private UsbInterface usbInterface;
    private UsbDeviceConnection connection;
    private UsbEndpoint in;
    private UsbEndpoint out;

    public HostUsb(Activity activity, int vendorId, int productId) {
        this.usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        this.vendorId = vendorId;
        this.productId = productId;
    }

    /** Looks up the attached reader with a bulk interface; false when there is none. */
    public boolean WaitForInterfaces() {
        device = null;
        for (UsbDevice d : usbManager.getDeviceList().values()) {
            if (d.getVendorId() == vendorId && d.getProductId() == productId && d.getInterfaceCount() > 0) {
                device = d;
            }
        }
        return device != null;
    }

    /** Returns the connection's file descriptor as the handle, -1 on failure. */
    public int OpenDeviceInterfaces() {
        if (device == null) {
            return -1;
        }
        usbInterface = device.getInterface(0);
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint e = usbInterface.getEndpoint(i);
            if (e.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (e.getDirection() == UsbConstants.USB_DIR_IN) in = e; else out = e;
            }
        }
        connection = usbManager.openDevice(device);
        if (connection == null || in == null || out == null || !connection.claimInterface(usbInterface, true)) {
            CloseDeviceInterface();
            return -1;
        }
        return connection.getFileDescriptor();
    }

    public void CloseDeviceInterface() {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
    }

    public boolean USBBulkReceive(byte[] buffer, int length, int timeout) {
        return connection != null && connection.bulkTransfer(in, buffer, length, timeout) == length;
    }

    public boolean USBBulkSend(byte[] buffer, int length, int timeout) {
        return connection != null && connection.bulkTransfer(out, buffer, length, timeout) == length;
    }
}
