/*
 * Decodes a raw authentication reply from the sensor. It reads a 12-byte little-endian header
 * (message type, command, sequence, one reserved byte, a 4-byte length and a 4-byte error code)
 * and then exactly eight response bytes. toString shows NXTSensorManager's text for a nonzero
 * error code, and the response bytes otherwise.
 */
package com.jalvarel.fingerprint.NXTSensor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class NXTResponseAuth {
    byte messageType;
    byte command;
    byte sequence;
    //reserved
    int length;
    int errors;
    byte[] authResponse;


    public int getErrors(){ return errors;}

    public byte[] getAuthResponse(){return authResponse;}

    @Override
    public String toString() {
        return errors != 0 ? "Error: " + NXTSensorManager.getErrorDescription(errors) :
                "Auth response: " + Arrays.toString(authResponse);
    }

    public NXTResponseAuth(byte[] rawResponse) {
        // For null input every field keeps its default, so errors is 0 and authResponse is null,
        // and toString prints "Auth response: null".
        if (rawResponse != null) {
            ByteBuffer responseBuf = ByteBuffer.wrap(rawResponse);
            responseBuf.order(ByteOrder.LITTLE_ENDIAN);

            messageType = responseBuf.get();
            command = responseBuf.get();
            sequence = responseBuf.get();
            responseBuf.get(); //reserved 4th byte
            length = responseBuf.getInt();
            errors = responseBuf.getInt();
            // The payload size is fixed at eight bytes and is not taken from length, so a buffer
            // shorter than 20 bytes makes get throw BufferUnderflowException.
            authResponse = new byte[8];
            responseBuf.get(authResponse, 0, 8);
        }
    }
}
