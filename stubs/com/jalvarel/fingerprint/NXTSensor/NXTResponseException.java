// Stand-in for the NXT fingerprint sensor SDK's NXTResponseException (missing from the first commit):
// the checked exception NXTSensorManager throws when the sensor's reply is missing or of the wrong type.
package com.jalvarel.fingerprint.NXTSensor;

public class NXTResponseException extends Exception {
    public NXTResponseException(String message) {
        super(message);
    }
}
