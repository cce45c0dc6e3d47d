// Stand-in for the BCX reader SDK's FingerprintImage (missing from the first commit; the same SDK
// that NDMAratek uses): a grey image, one byte per pixel (raw, rows top to bottom), as captured
// by FingerprintScanner.
package com.jalbenia.fp;

public class FingerprintImage {
    public final byte[] raw;
    public final int width;
    public final int height;

    public FingerprintImage(byte[] raw, int width, int height) {
        this.raw = raw;
        this.width = width;
        this.height = height;
    }

    /** The image as an 8-bit grey-palette BMP file. */
    public byte[] convert2Bmp() {
        int stride = (width + 3) & ~3;
        int offset = 14 + 40 + 256 * 4;
        byte[] bmp = new byte[offset + stride * height];
        bmp[0] = 'B';
        bmp[1] = 'M';
        putInt(bmp, 2, bmp.length);
        putInt(bmp, 10, offset);
        putInt(bmp, 14, 40);
        putInt(bmp, 18, width);
        putInt(bmp, 22, height);
        bmp[26] = 1;
        bmp[28] = 8;
        putInt(bmp, 46, 256);
        for (int i = 0; i < 256; i++) {
            bmp[54 + 4 * i] = bmp[55 + 4 * i] = bmp[56 + 4 * i] = (byte) i;
        }
        // BMP rows run bottom-up
        for (int y = 0; y < height; y++) {
            System.arraycopy(raw, y * width, bmp, offset + (height - 1 - y) * stride, width);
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
