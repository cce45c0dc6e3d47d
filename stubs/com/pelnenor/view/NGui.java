// Stand-in for the SDK class com.pelnenor.view.NGui (not in the first commit): loads the native GUI library the
// SDK views draw with (only when a view class is first used).
package com.pelnenor.view;

public final class NGui {
	public static final String NATIVE_LIBRARY = "NGui";
	private static boolean initialized;

	private NGui() {
	}

	public static synchronized void init() {
		if (!initialized) {
			System.loadLibrary(NATIVE_LIBRARY);
			initialized = true;
		}
	}
}
