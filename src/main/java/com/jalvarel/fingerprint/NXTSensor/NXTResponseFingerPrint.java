/*
 * Builds a 180 by 256 greyscale image from raw sensor bytes that carry no header. The byte order
 * depends on the scan direction passed in. getFingerPrintInRGB turns the stored bytes into opaque
 * grey pixels in a rotated order for display.
 */
package com.jalvarel.fingerprint.NXTSensor;

import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;

public final class NXTResponseFingerPrint {
    /**
     * Indexed as [row][column]: 180 rows of 256 bytes, 46080 bytes in total.
     */
    private byte[][] fingerPrint = new byte[180][256];

    public NXTResponseFingerPrint(byte[] rawResponse, byte scanDirection) {

        if (rawResponse != null) {
            ByteBuffer responseBuf = ByteBuffer.wrap(rawResponse);

            // In row order (1) each run of 256 bytes fills one row. In column order (0) each run
            // of 180 bytes fills one column. Any other value leaves the image all zeros, and input
            // shorter than 46080 bytes throws BufferUnderflowException.
            if(scanDirection == 1){ //row scan
                for (int i = 0; i < 180; i++) {
                    responseBuf.get(fingerPrint[i], 0, 256);
                }
            } else if(scanDirection == 0){ //column scan
                for (int i = 0; i < 256; i++){
                    for (int j = 0; j < 180; j++){
                        fingerPrint[j][i] = responseBuf.get();
                    }
                }
            }
        }
    }

    /**
     * Returns the internal array itself, so changes made by the caller alter this object's image.
     */
    public byte[][] getFingerprintData(){
        return fingerPrint;
    }

    @Override
    public String toString() {
        return "RAW Fingerpring data (180x256)\n" + Arrays.deepToString(fingerPrint);
    }

    /**
     * Writes 46080 pixels starting from column 255 and moving down to column 0, with each column's
     * 180 rows in order. The result is a rotated image of 256 lines, each 180 pixels wide. Masking
     * with 0xff gives grey levels 0..255.
     */
    public int[] getFingerPrintInRGB(){
        IntBuffer buf = IntBuffer.allocate(256*180);
        int grey;
        for(int i = 255; i >= 0; i--){
            for(int j = 0; j < 180; j++){
                grey = fingerPrint[j][i] & 0xff;
                buf.put(Color.rgb(grey, grey, grey));
            }
        }
        return buf.array();
    }
}
