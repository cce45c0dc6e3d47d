// Stand-in for the TCS2 reader SDK's HAPI (missing from the first commit), the template-level API
// beside LAPI. The app only constructs it and keeps the open LAPI device handle in m_hDev
// (0 = no reader open); image capture goes through LAPI.
package com.WELTEREL;

import android.content.Context;
import android.os.Handler;

public class HAPI {
    public int m_hDev = 0;

    public HAPI(Context context, Handler handler) {
    }
}
