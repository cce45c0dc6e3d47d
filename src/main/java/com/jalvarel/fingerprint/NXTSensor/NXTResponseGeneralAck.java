/*
 * Decodes a general acknowledgement: the shared 12-byte little-endian header followed by a 4-byte
 * sensor status. toString shows the error description when the error code is nonzero, and
 * otherwise a success line with the status text from NXTSensorManager.
 */
package com.jalvarel.fingerprint.NXTSensor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NXTResponseGeneralAck {
    byte messageType;
    byte command;
    byte sequence;
    //reserved
    int length;
    int errors;
    int sensorStatus;

    public int getErrors(){ return errors;}
    public int getSensorStatus() {return sensorStatus;}

    @Override
    public String toString() {
        return errors != 0 ? "Error: " + NXTSensorManager.getErrorDescription(errors) :
                "Command succeeded\nSensor status: " + NXTSensorManager.getSensorStatusDescription((byte)sensorStatus);
    }

    public NXTResponseGeneralAck(byte[] rawResponse) {
        if (rawResponse != null) {
            ByteBuffer responseBuf = ByteBuffer.wrap(rawResponse);
            responseBuf.order(ByteOrder.LITTLE_ENDIAN);

            messageType = responseBuf.get();
            command = responseBuf.get();
            sequence = responseBuf.get();
            responseBuf.get(); //reserved 4th byte
            length = responseBuf.getInt();
            errors = responseBuf.getInt();
            sensorStatus = responseBuf.getInt();
        }
    }
}
