// Stand-in for the Evolute (melletec) SDK's FpsImageAPI (missing from the first commit).
// The stand-in reader's image is WIDTH x HEIGHT grey bytes, one per pixel, rows top to bottom;
// its "compressed" form (FPS.bGetImageData) is that image deflated with java.util.zip.
package com.melletec.api;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class FpsImageAPI {
    static final int WIDTH = 256;
    static final int HEIGHT = 360;

    /** Inflates FPS.bGetImageData(); null when the data is not a deflated image. */
    public static byte[] bGetUncompressedRawData(byte[] compressed) {
        Inflater inflater = new Inflater();
        inflater.setInput(compressed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(chunk);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                    return null;
                out.write(chunk, 0, n);
            }
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    /** An 8-bit grey-palette BMP file of the WIDTH x HEIGHT raw image. */
    public static byte[] bConvertRaw2bmp(byte[] raw) {
        int stride = (WIDTH + 3) & ~3;
        int offset = 14 + 40 + 256 * 4;
        byte[] bmp = new byte[offset + stride * HEIGHT];
        bmp[0] = 'B';
        bmp[1] = 'M';
        putInt(bmp, 2, bmp.length);
        putInt(bmp, 10, offset);
        putInt(bmp, 14, 40);
        putInt(bmp, 18, WIDTH);
        putInt(bmp, 22, HEIGHT);
        bmp[26] = 1;
        bmp[28] = 8;
        putInt(bmp, 46, 256);
        for (int i = 0; i < 256; i++) {
            bmp[54 + 4 * i] = bmp[55 + 4 * i] = bmp[56 + 4 * i] = (byte) i;
        }
        // BMP rows run bottom-up
        for (int y = 0; y < HEIGHT; y++) {
            System.arraycopy(raw, y * WIDTH, bmp, offset + (HEIGHT - 1 - y) * stride, WIDTH);
        }
        return bmp;
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }
}
