// Stand-in for the SDK class com.pelnenor.lang.NObjectReg (not in the first commit): type-map entry of an NObject class and its factory.
package com.pelnenor.lang;

public final class NObjectReg extends NTypeReg {
	private final NObject.FromHandle fromHandle;

	public NObjectReg(NCore.NativeTypeOf nativeTypeOf, Class<?> cls, NObject.FromHandle fromHandle) {
		super(nativeTypeOf, cls);
		this.fromHandle = fromHandle;
	}

	public NObject.FromHandle getFromHandle() {
		return fromHandle;
	}
}
