// Stand-in for the SDK class com.pelnenor.lang.NCallbackTypeReg (not in the first commit): type-map entry of a callback (event) type.
package com.pelnenor.lang;

import com.pelnenor.jna.NCallback;

public final class NCallbackTypeReg extends NTypeReg {
	private final NCallback callback;

	public NCallbackTypeReg(NCore.NativeTypeOf nativeTypeOf, Class<?> cls, NCallback callback) {
		super(nativeTypeOf, cls);
		this.callback = callback;
	}

	public NCallback getCallback() {
		return callback;
	}
}
