// Stand-in for the SDK class com.pelnenor.lang.NIntTypeReg (not in the first commit): type-map entry of an NIntType class.
package com.pelnenor.lang;

import java.lang.reflect.Constructor;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class NIntTypeReg extends NTypeReg {
	private final Constructor<?> constructor;

	public NIntTypeReg(NCore.NativeTypeOf nativeTypeOf, Class<?> cls) {
		super(nativeTypeOf, cls);
		constructor = NTypeMap.getIntTypeConstructor((Class) cls);
	}

	public Constructor<?> getConstructor() {
		return constructor;
	}
}
