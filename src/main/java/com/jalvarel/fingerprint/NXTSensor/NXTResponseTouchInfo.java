/*
 * Decodes a touch-information reply: the shared 12-byte little-endian header followed by a
 * 16-byte-wide touch delta value stored as an unsigned number. toString shows the error
 * description when the error code is nonzero, and otherwise the delta.
 */
package com.jalvarel.fingerprint.NXTSensor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NXTResponseTouchInfo {
    byte messageType;
    byte command;
    byte sequence;
    //reserved
    int length;
    int errors;
    int scaledTouchDelta;

    public int getErrors(){ return errors;}

    public int getScaledTouchDelta(){return scaledTouchDelta;}

    @Override
    public String toString() {
        return errors != 0 ? "Error: " + NXTSensorManager.getErrorDescription(errors) :
                "Scaled Touch Delta: " + scaledTouchDelta;
    }

    public NXTResponseTouchInfo(byte[] rawResponse) {
        if (rawResponse != null) {
            ByteBuffer responseBuf = ByteBuffer.wrap(rawResponse);
            responseBuf.order(ByteOrder.LITTLE_ENDIAN);

            messageType = responseBuf.get();
            command = responseBuf.get();
            sequence = responseBuf.get();
            responseBuf.get(); //reserved 4th byte
            length = responseBuf.getInt();
            errors = responseBuf.getInt();
            // The 16-bit value is masked to 0..65535, so the bytes FF FF give 65535 rather than
            // -1.
            scaledTouchDelta = (int)responseBuf.getShort() & 0xffff;

        }
    }
}
