// Stand-in for the BCX reader SDK's FingerprintScanner (missing from the first commit; the same SDK
// that NDMAratek uses). The reader is replaced by files the user puts on the device:
//   <external storage>/fingerprint/bcx.bmp : the finger image, an uncompressed BMP (8-bit
//     palette, 24- or 32-bit; colours are turned to grey), any size;
//   <external storage>/fingerprint/bcx.sn  : optional, the reader's serial number (first line).
// Power, open, prepare, finish and close answer 0 (success). capture() answers -1003 (device not
// open) before open(), waits up to CAPTURE_WAIT_MS for the image file like a reader waiting for a
// finger and then answers -2005 (no finger), -1007 (decode error) for a file it cannot read as a
// BMP, else 0 with a FingerprintImage.
package com.jalbenia.fp;

import android.content.Context;
import android.os.Environment;

import com.jalbenia.util.Result;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;

public class FingerprintScanner {
    private static final long CAPTURE_WAIT_MS = 1000;
    private static FingerprintScanner instance;
    private volatile boolean open;

    public static synchronized FingerprintScanner getInstance() {
        if (instance == null) {
            instance = new FingerprintScanner();
        }
        return instance;
    }

    public static FingerprintScanner getInstance(Context context) {
        return getInstance();
    }

    public int powerOn() {
        return 0;
    }

    public int powerOff() {
        return 0;
    }

    public int open() {
        open = true;
        return 0;
    }

    public int close() {
        open = false;
        return 0;
    }

    public int prepare() {
        return 0;
    }

    public int finish() {
        return 0;
    }

    public Result getSN() {
        File file = new File(Environment.getExternalStorageDirectory(), "fingerprint/bcx.sn");
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            return new Result(0, reader.readLine());
        } catch (IOException e) {
            return new Result(0, null);
        }
    }

    public Result capture() {
        if (!open) {
            return new Result(-1003, null);
        }
        File file = new File(Environment.getExternalStorageDirectory(), "fingerprint/bcx.bmp");
        long deadline = System.currentTimeMillis() + CAPTURE_WAIT_MS;
        while (!file.exists()) {
            if (System.currentTimeMillis() >= deadline) {
                return new Result(-2005, null);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return new Result(-2005, null);
            }
        }
        try {
            FingerprintImage image = readBmp(Files.readAllBytes(file.toPath()));
            return image != null ? new Result(0, image) : new Result(-1007, null);
        } catch (IOException | RuntimeException e) {
            return new Result(-1007, null);
        }
    }

    /** Reads an uncompressed 8-, 24- or 32-bit BMP into grey bytes; null for any other file. */
    private static FingerprintImage readBmp(byte[] b) {
        if (b.length < 54 || b[0] != 'B' || b[1] != 'M') {
            return null;
        }
        int offset = getInt(b, 10);
        int headerSize = getInt(b, 14);
        int width = getInt(b, 18);
        int height = getInt(b, 22);
        int bits = (b[28] & 0xFF) | (b[29] & 0xFF) << 8;
        int compression = getInt(b, 30);
        boolean topDown = height < 0;
        height = Math.abs(height);
        if (width <= 0 || height == 0 || (bits != 8 && bits != 24 && bits != 32)
                || (compression != 0 && !(compression == 3 && bits == 32))) {
            return null;
        }
        int stride = (width * bits + 31) / 32 * 4;
        byte[] grey = new byte[width * height];
        for (int y = 0; y < height; y++) {
            int row = offset + (topDown ? y : height - 1 - y) * stride;
            for (int x = 0; x < width; x++) {
                int p = bits == 8 ? 14 + headerSize + 4 * (b[row + x] & 0xFF) : row + x * bits / 8;
                // BMP colours are stored blue, green, red
                int v = (114 * (b[p] & 0xFF) + 587 * (b[p + 1] & 0xFF) + 299 * (b[p + 2] & 0xFF)) / 1000;
                grey[y * width + x] = (byte) v;
            }
        }
        return new FingerprintImage(grey, width, height);
    }

    private static int getInt(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | b[at + 3] << 24;
    }
}
