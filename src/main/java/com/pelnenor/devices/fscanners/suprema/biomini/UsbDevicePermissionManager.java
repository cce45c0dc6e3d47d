/*
 * Asks Android for USB access to a scanner and blocks the calling thread until the permission
 * broadcast arrives. requestPermision registers a receiver for its own permission action, requests
 * permission for each attached device matching the vendor and product IDs that lacks it, and waits
 * on the PendingIntent object; the receiver wakes it by notifying on that same object.
 */
package com.pelnenor.devices.fscanners.suprema.biomini;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

public class UsbDevicePermissionManager {

	/**
	 * Serves both as the intent handed to UsbManager and as the monitor shared by the waiting
	 * thread and the receiver.
	 */
	private PendingIntent mPermissionIntent = null;

	private Context context = null;

	private static final String TAG = "UsbDeviceDataExchangeImpl";

	private final static String ACTION_USB_PERMISSION = "com.android.biomini.USB_PERMISSION";

	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				// Notifying requires holding this object's monitor, the same one the waiting
				// thread holds.
				synchronized (mPermissionIntent) {
					mPermissionIntent.notifyAll();
				}
			}
		}
	};

	// ===========================================================
	// Constructors
	// ===========================================================

	public UsbDevicePermissionManager(Context ctx) {

		context = ctx;
	}

	public void requestPermision(int vendorID, int productID) {

		UsbManager mUsbManager = (UsbManager) (context.getSystemService(Context.USB_SERVICE));

		// --- USB Intent -----------------------------------------------------------
		mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);

		IntentFilter permissionFilter = new IntentFilter(ACTION_USB_PERMISSION);
		context.registerReceiver(mUsbReceiver, permissionFilter);
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		while (deviceIterator.hasNext()) {
			UsbDevice dev = deviceIterator.next();
			if (dev.getVendorId() == vendorID && dev.getProductId() == productID) {
				if (!mUsbManager.hasPermission(dev)) {
					// The request is made while holding the monitor, so a broadcast that arrives
					// before wait() cannot notify early and be missed.
					synchronized (mPermissionIntent) {
						mUsbManager.requestPermission(dev, mPermissionIntent);
						try {
							// An interrupt is logged and the loop moves on without permission
							// being confirmed.
							mPermissionIntent.wait();
						} catch (InterruptedException e1) {
							Log.i(TAG, e1.toString(), e1);
						}
					}
				}
			}
		}

		// The receiver is registered only for the length of one request.
		context.unregisterReceiver(mUsbReceiver);
	}
}
