// Stand-in for the BCX reader SDK's fingerprint algorithm Bione (missing from the first commit; the
// same SDK that NDMAratek uses). Error codes are the SDK's as the app lists them.
// - quality: the share (0..100) of the image's 16x16 blocks that show ridges (grey standard
//   deviation >= RIDGE_DEVIATION) among the blocks that are not blank;
// - feature: the image reduced to a FEATURE_SIZE x FEATURE_SIZE grid of block means;
// - template: the byte-wise mean of three features of equal length.
// The stand-in keeps no database of enrolled fingers (the project enrols none), so verify answers
// -2014 (not enrolled) and identify -2006 (no result).
package com.jalbenia.fp;

import android.content.Context;

import com.jalbenia.util.Result;

public class Bione {
    private static final int BLOCK = 16;
    private static final double BLANK_DEVIATION = 4;
    private static final double RIDGE_DEVIATION = 20;
    private static final int FEATURE_SIZE = 32;

    public static int initialize(Context context, String databasePath) {
        return 0;
    }

    public static String getVersion() {
        return "stand-in 1.0";
    }

    public static int exit() {
        return 0;
    }

    public static int getFingerprintQuality(FingerprintImage image) {
        int marked = 0;
        int ridged = 0;
        for (int by = 0; by + BLOCK <= image.height; by += BLOCK) {
            for (int bx = 0; bx + BLOCK <= image.width; bx += BLOCK) {
                double sum = 0;
                double squares = 0;
                for (int y = by; y < by + BLOCK; y++) {
                    for (int x = bx; x < bx + BLOCK; x++) {
                        int v = image.raw[y * image.width + x] & 0xFF;
                        sum += v;
                        squares += v * v;
                    }
                }
                int n = BLOCK * BLOCK;
                double deviation = Math.sqrt(Math.max(0, squares / n - (sum / n) * (sum / n)));
                if (deviation >= BLANK_DEVIATION) {
                    marked++;
                    if (deviation >= RIDGE_DEVIATION) {
                        ridged++;
                    }
                }
            }
        }
        return marked == 0 ? 0 : 100 * ridged / marked;
    }

    public static Result extractFeature(FingerprintImage image) {
        byte[] feature = new byte[FEATURE_SIZE * FEATURE_SIZE];
        for (int gy = 0; gy < FEATURE_SIZE; gy++) {
            for (int gx = 0; gx < FEATURE_SIZE; gx++) {
                int y0 = gy * image.height / FEATURE_SIZE, y1 = Math.max(y0 + 1, (gy + 1) * image.height / FEATURE_SIZE);
                int x0 = gx * image.width / FEATURE_SIZE, x1 = Math.max(x0 + 1, (gx + 1) * image.width / FEATURE_SIZE);
                long sum = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        sum += image.raw[Math.min(y, image.height - 1) * image.width + Math.min(x, image.width - 1)] & 0xFF;
                    }
                }
                feature[gy * FEATURE_SIZE + gx] = (byte) (sum / ((long) (y1 - y0) * (x1 - x0)));
            }
        }
        return new Result(0, feature);
    }

    public static Result makeTemplate(byte[] feature1, byte[] feature2, byte[] feature3) {
        if (feature1 == null || feature2 == null || feature3 == null
                || feature1.length != feature2.length || feature1.length != feature3.length) {
            return new Result(-2001, null);
        }
        byte[] template = new byte[feature1.length];
        for (int i = 0; i < template.length; i++) {
            template[i] = (byte) (((feature1[i] & 0xFF) + (feature2[i] & 0xFF) + (feature3[i] & 0xFF)) / 3);
        }
        return new Result(0, template);
    }

    public static Result verify(int id, byte[] feature) {
        return new Result(-2014, null);
    }

    public static int identify(byte[] feature) {
        return -2006;
    }
}
