/*
 * Decodes a stretch-mode reply: the shared 12-byte little-endian header followed by a 2-byte mode
 * value that is mapped to one of two SensorStretchMode constants. toString shows the error
 * description when the error code is nonzero.
 */
package com.jalvarel.fingerprint.NXTSensor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NXTResponseStretchMode {
    byte messageType;
    byte command;
    byte sequence;
    //reserved
    int length;
    int errors;
    /**
     * This field stays null only when the constructor got a null array, which toString reports as
     * "unknown".
     */
    NXTSensorConstants.SensorStretchMode stretchMode;

    public int getErrors(){ return errors;}

    public NXTSensorConstants.SensorStretchMode getStretchMode(){return stretchMode;}

    @Override
    public String toString() {
        return errors != 0 ? "Error: " + NXTSensorManager.getErrorDescription(errors) :
                "Stretch mode: " + (stretchMode != null ? stretchMode.getDescription() : "unknown");
    }

    public NXTResponseStretchMode(byte[] rawResponse) {
        if (rawResponse != null) {
            ByteBuffer responseBuf = ByteBuffer.wrap(rawResponse);
            responseBuf.order(ByteOrder.LITTLE_ENDIAN);

            messageType = responseBuf.get();
            command = responseBuf.get();
            sequence = responseBuf.get();
            responseBuf.get(); //reserved 4th byte
            length = responseBuf.getInt();
            errors = responseBuf.getInt();
            // A mode value of 0 selects IMS_ORIG, and every other value, such as 1 or 0xFFFF,
            // selects IMS_ALT, so a parsed reply always has a mode.
            stretchMode = responseBuf.getShort() == 0 ? NXTSensorConstants.SensorStretchMode.IMS_ORIG : NXTSensorConstants.SensorStretchMode.IMS_ALT;

        }
    }
}
