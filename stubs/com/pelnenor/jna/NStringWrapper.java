// Stand-in for the SDK class com.pelnenor.jna.NStringWrapper (not in the first commit): owns a native string handle made from a Java string.
package com.pelnenor.jna;

import com.pelnenor.lang.NTypes;

public final class NStringWrapper {
	private HNString handle;

	public NStringWrapper(String value) {
		handle = NTypes.toNativeString(value);
	}

	public HNString getHandle() {
		return handle;
	}

	public void dispose() {
		if (handle != null) {
			NTypes.free(handle);
			handle = null;
		}
	}
}
