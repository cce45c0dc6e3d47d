// Stand-in for the Evolute (melletec) SDK's FPS, the fingerprint reader of the Bluetooth terminal
// (missing from the first commit). The reader is replaced by a file the user puts on the device:
//   <external storage>/fingerprint/evolute.raw : 256 x 360 grey bytes (92160), one per pixel,
//   rows top to bottom.
// A capture answers -52 while Setup has the FPS peripheral disabled, -50 while the library is not
// activated (Setup's licence check), -2 (finger time-out) when the file is not there and -3 when it
// has the wrong size; otherwise the length of the compressed image (see FpsImageAPI). The stand-in
// extracts no minutiae. The Bluetooth streams are not used.
package com.melletec.api;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.Deflater;

public class FPS {
    private final Setup setup;
    private byte[] imageData;
    private byte[] minutiaeData;

    public FPS(Setup setup, OutputStream outSt, InputStream inSt) throws Exception {
        if (setup == null) {
            throw new Exception("Null Parameters");
        }
        this.setup = setup;
    }

    /** Copies as much of the compressed image into image as fits; bGetImageData has all of it. */
    public int iGetFingerImageCompressed(byte[] image, FpsConfig config) {
        if (!setup.isFpsEnabled()) {
            return -52;
        }
        if (!setup.isActivated()) {
            return -50;
        }
        File file = new File(Environment.getExternalStorageDirectory(), "fingerprint/evolute.raw");
        byte[] raw;
        try {
            raw = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return -2;
        }
        if (raw.length != FpsImageAPI.WIDTH * FpsImageAPI.HEIGHT) {
            return -3;
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        while (!deflater.finished()) {
            out.write(chunk, 0, deflater.deflate(chunk));
        }
        deflater.end();
        imageData = out.toByteArray();
        minutiaeData = new byte[0];
        System.arraycopy(imageData, 0, image, 0, Math.min(image.length, imageData.length));
        return imageData.length;
    }

    public byte[] bGetImageData() {
        return imageData;
    }

    public byte[] bGetMinutiaeData() {
        return minutiaeData;
    }
}
