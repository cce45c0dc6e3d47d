/*
 * Decodes a diagnostic reply: the shared 12-byte little-endian header followed by two single-byte
 * parameters. toString prints the error description when the error code is nonzero, and the two
 * parameters otherwise.
 */
package com.jalvarel.fingerprint.NXTSensor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NXTResponseDiagnostic {
    byte messageType;
    byte command;
    byte sequence;
    //reserved
    int length;
    int errors;
    byte param1;
    byte param2;

    public int getErrors(){ return errors;}
    public byte getParam1(){return param1;}
    public byte getParam2(){return param2;}

    @Override
    public String toString() {
        return errors != 0 ? "Error: " + NXTSensorManager.getErrorDescription(errors) :
        "Parameter 1: " + (int)param1 +
                "\nParameter 2: " + (int)param2;
    }

    public NXTResponseDiagnostic(byte[] rawResponse) {
        if (rawResponse != null) {
            ByteBuffer responseBuf = ByteBuffer.wrap(rawResponse);
            responseBuf.order(ByteOrder.LITTLE_ENDIAN);

            messageType = responseBuf.get();
            command = responseBuf.get();
            sequence = responseBuf.get();
            responseBuf.get(); //reserved 4th byte
            length = responseBuf.getInt();
            errors = responseBuf.getInt();
            // The parameters stay as signed bytes, and toString casts them to int, so a raw 0xFF
            // is reported as -1 and not as 255.
            param1 = responseBuf.get();
            param2 = responseBuf.get();
        }
    }
}
