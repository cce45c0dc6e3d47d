// Stand-in for the Evolute (melletec) SDK's FpsConfig (missing from the first commit): the capture
// settings CustomerForm passes to FPS.iGetFingerImageCompressed. Their meaning is not visible from
// the callers; the stand-in keeps them but its capture does not depend on them.
package com.melletec.api;

public class FpsConfig {
    public final int iValue;
    public final byte bValue;

    public FpsConfig(int iValue, byte bValue) {
        this.iValue = iValue;
        this.bValue = bValue;
    }
}
