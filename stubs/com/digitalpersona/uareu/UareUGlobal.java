// Stand-in for the DigitalPersona U.are.U SDK entry point (vendor SDK not available here).
// Readers are the attached USB devices of the reader's vendor. Opening answers success; with no
// reader driver here every image call fails with the "reader is not working properly" code.
package com.digitalpersona.uareu;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;

public final class UareUGlobal {
	private static final int DIGITALPERSONA_VENDOR_ID = 0x05BA;
	private static final int URU_E_FAILURE = 96075807;

	private UareUGlobal() {
	}

	public static ReaderCollection GetReaderCollection(final Context context) throws UareUException {
		return new ReaderList(context);
	}

	private static final class ReaderList extends ArrayList<Reader> implements ReaderCollection {
		private final Context context;

		ReaderList(Context context) {
			this.context = context;
		}

		@Override
		public void GetReaders() throws UareUException {
			clear();
			UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
			for (UsbDevice device : usbManager.getDeviceList().values()) {
				if (device.getVendorId() == DIGITALPERSONA_VENDOR_ID) {
					add(new UsbReader(device));
				}
			}
		}
	}

	private static final class UsbReader implements Reader {
		private final Description description = new Description();
		private final Capabilities capabilities = new Capabilities();

		UsbReader(UsbDevice device) {
			description.name = device.getDeviceName();
			description.serial_number = device.getDeviceName();
			description.id.product_name = device.getProductName();
			description.id.vendor_id = device.getVendorId();
			description.id.product_id = device.getProductId();
			capabilities.can_capture = true;
			capabilities.resolutions = new int[] { 500 };
		}

		@Override
		public Description GetDescription() {
			return description;
		}

		@Override
		public Capabilities GetCapabilities() {
			return capabilities;
		}

		/**
		 * Open does nothing in this stub, where the SDK opens the reader and throws UareUException
		 * when it cannot.
		 */
		@Override
		public void Open(Priority priority) {
		}

		@Override
		public void Close() {
		}

		@Override
		public void StartStreaming() throws UareUException {
			throw new UareUException(URU_E_FAILURE);
		}

		@Override
		public void StopStreaming() {
		}

		@Override
		public CaptureResult GetStreamImage(Fid.Format format, ImageProcessing processing, int resolution) throws UareUException {
			throw new UareUException(URU_E_FAILURE);
		}

		@Override
		public CaptureResult Capture(Fid.Format format, ImageProcessing processing, int resolution, int timeout) throws UareUException {
			throw new UareUException(URU_E_FAILURE);
		}

		@Override
		public void CancelCapture() {
		}
	}
}
