// Stand-in for the NXT fingerprint sensor SDK's NXTSensorConstants (missing from the first commit).
// Only what the first-commit NXTSensor files use: three enums whose ordinals go on the wire.
// SensorReadoutType and UserMode name no constants anywhere in the project, so none are declared.
package com.jalvarel.fingerprint.NXTSensor;

public class NXTSensorConstants {

    public enum SensorReadoutType {
    }

    public enum UserMode {
    }

    /** Ordinal 0 is the original stretch (a reply value of 0), ordinal 1 the alternative one. */
    public enum SensorStretchMode {
        IMS_ORIG("original image stretch"),
        IMS_ALT("alternative image stretch");

        private final String description;

        SensorStretchMode(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }
}
