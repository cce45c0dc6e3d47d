/*
 * Decodes a reply holding two 32-bit checksum values after the same 12-byte little-endian header
 * used by the other reply classes. Both values are widened to unsigned longs so they can be shown
 * in hex. When the error code is nonzero, toString prints the error description instead.
 */
package com.jalvarel.fingerprint.NXTSensor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NXTResponseCRCInfo {
    byte messageType;
    byte command;
    byte sequence;
    //reserved
    int length;
    int errors;
    long crcComputed;
    long crcEncoded;

    public int getErrors(){ return errors;}

    public long getCrcComputed(){return crcComputed;}

    public long getCrcEncoded(){return crcEncoded;}

    @Override
    public String toString() {
        return errors != 0 ? "Error: " + NXTSensorManager.getErrorDescription(errors) :
                "CRC Computed: " + Long.toHexString(crcComputed) +
                        "\nCRC Encoded: " + Long.toHexString(crcEncoded);
    }

    public NXTResponseCRCInfo(byte[] rawResponse) {
        if (rawResponse != null) {
            ByteBuffer responseBuf = ByteBuffer.wrap(rawResponse);
            responseBuf.order(ByteOrder.LITTLE_ENDIAN);

            messageType = responseBuf.get();
            command = responseBuf.get();
            sequence = responseBuf.get();
            responseBuf.get(); //reserved 4th byte
            length = responseBuf.getInt();
            errors = responseBuf.getInt();
            // Masking with 0xFFFFFFFFL keeps the 32 bits as a non-negative long: the bytes FF FF
            // FF FF give 4294967295 rather than -1, and toHexString then prints ffffffff instead
            // of sixteen f digits.
            crcComputed = (long)responseBuf.getInt() & 0xFFFFFFFFL;
            crcEncoded = (long)responseBuf.getInt() & 0xFFFFFFFFL;
        }
    }
}
