// Stand-in for the SDK class com.pelnenor.jna.NCallback (not in the first commit): base of the SDK's native callbacks.
package com.pelnenor.jna;

import com.sun.jna.Callback;

public interface NCallback extends Callback {
}
