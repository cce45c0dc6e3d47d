// Stand-in for the Evolute (melletec) SDK's JunkTimeoutTask used by BaudChange (missing from the
// first commit): when the junk timer fires, the junk flush is over, which ends BaudChange's
// JunkFlushThread and the wait in flushJunkData.
package com.melletec.api;

import java.util.TimerTask;

public class JunkTimeoutTask extends TimerTask {
    private final BaudChange baudChange;

    public JunkTimeoutTask(BaudChange baudChange) {
        this.baudChange = baudChange;
    }

    @Override
    public void run() {
        baudChange.junkFlushed = true;
    }
}
