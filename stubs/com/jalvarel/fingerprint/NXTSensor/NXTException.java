// Stand-in for the NXT fingerprint sensor SDK's NXTException (missing from the first commit):
// the checked exception NXTSensorManager throws when a command cannot be sent or the sensor state is wrong.
package com.jalvarel.fingerprint.NXTSensor;

public class NXTException extends Exception {
    public NXTException(String message) {
        super(message);
    }
}
