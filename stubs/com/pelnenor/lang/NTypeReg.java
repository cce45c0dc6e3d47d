// Stand-in for the SDK class com.pelnenor.lang.NTypeReg (not in the first commit): type-map entry linking a Java class to its native type.
package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;

public class NTypeReg {
	private final NCore.NativeTypeOf nativeTypeOf;
	private final Class<?> cls;
	private HNObject typeHandle;

	public NTypeReg(NCore.NativeTypeOf nativeTypeOf, Class<?> cls) {
		this.nativeTypeOf = nativeTypeOf;
		this.cls = cls;
	}

	public final Class<?> getCls() {
		return cls;
	}

	public final synchronized HNObject getTypeHandle() {
		if (typeHandle == null) {
			HNObjectByReference rhType = new HNObjectByReference();
			NResult.check(nativeTypeOf.typeOf(rhType));
			typeHandle = rhType.getValue();
		}
		return typeHandle;
	}
}
