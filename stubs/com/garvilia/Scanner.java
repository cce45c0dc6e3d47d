// Stand-in for the Futronic reader SDK's Scanner (missing from the first commit), driven by FPScan.
// The reader is replaced by a file the user puts on the device:
//   <external storage>/fingerprint/futronic.raw : 320 x 480 grey bytes (153600), one per pixel,
//   rows top to bottom.
// Open/close/options answer success. A capture copies the file into the caller's buffer (inverted
// when option 0x40 is set); with no file it fails with NO_FINGER (4306), one of the capture-stage
// codes on which FPScan keeps scanning; a file of the wrong size fails with BAD_IMAGE.
package com.garvilia;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Scanner {
    static final int NO_FINGER = 4306;
    static final int BAD_IMAGE = -1;
    private static final int WIDTH = 320;
    private static final int HEIGHT = 480;
    private static final int INVERT_IMAGE = 0x40;

    private int options;
    private int errorCode;
    private String errorMessage = "";

    public boolean OpenDevice() {
        return true;
    }

    public boolean OpenDeviceOnInterfaceUsbHost(UsbDeviceDataExchangeImpl usbHost) {
        return true;
    }

    public void CloseDevice() {
    }

    public void CloseDeviceUsbHost() {
    }

    public boolean GetImageSize() {
        return true;
    }

    public int GetImageWidth() {
        return WIDTH;
    }

    public int GetImaegHeight() {
        return HEIGHT;
    }

    public String GetVersionInfo() {
        return "Futronic reader stand-in, image " + WIDTH + "x" + HEIGHT + " from fingerprint/futronic.raw";
    }

    /** Sets the option bits in mask to their values in flag. */
    public boolean SetOptions(int mask, int flag) {
        options = (options & ~mask) | (flag & mask);
        return true;
    }

    public boolean GetFrame(byte[] image) {
        return capture(image);
    }

    public boolean GetImage2(int dose, byte[] image) {
        return capture(image);
    }

    public int GetErrorCode() {
        return errorCode;
    }

    public String GetErrorMessage() {
        return errorMessage;
    }

    private boolean capture(byte[] image) {
        File file = new File(Environment.getExternalStorageDirectory(), "fingerprint/futronic.raw");
        byte[] raw;
        try {
            raw = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return fail(NO_FINGER, "No finger (no " + file + ")");
        }
        if (raw.length != WIDTH * HEIGHT) {
            return fail(BAD_IMAGE, file + " must hold " + WIDTH * HEIGHT + " bytes");
        }
        for (int i = 0; i < raw.length; i++) {
            image[i] = (options & INVERT_IMAGE) != 0 ? (byte) ~raw[i] : raw[i];
        }
        errorCode = 0;
        errorMessage = "";
        return true;
    }

    private boolean fail(int code, String message) {
        errorCode = code;
        errorMessage = message;
        return false;
    }
}
