// Stand-in for the Futronic reader SDK's UsbDeviceDataExchangeImpl (missing from the first commit):
// the USB host link a Scanner is opened on (Scanner.OpenDeviceOnInterfaceUsbHost). The stand-in
// reader needs no USB link, so the link holds nothing and closing it has nothing to release.
package com.garvilia;

public class UsbDeviceDataExchangeImpl {

    public void CloseDevice() {
    }
}
