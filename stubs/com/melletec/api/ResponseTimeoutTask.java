// Stand-in for the Evolute (melletec) SDK's ResponseTimeoutTask used by BaudChange (missing from
// the first commit): when the response timer fires, BaudChange's wait for a reply ends
// (ackReceived), and the command gives up without reading.
package com.melletec.api;

import java.util.TimerTask;

public class ResponseTimeoutTask extends TimerTask {
    /** The flag it sets is shared by all BaudChange instances, so the owner is not kept. */
    public ResponseTimeoutTask(BaudChange baudChange) {
    }

    @Override
    public void run() {
        BaudChange.ackReceived = true;
    }
}
