// Stand-in for the SDK class com.pelnenor.lang.NByteTypeReg (not in the first commit): type-map entry of an NByteType class.
package com.pelnenor.lang;

import java.lang.reflect.Constructor;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class NByteTypeReg extends NTypeReg {
	private final Constructor<?> constructor;

	public NByteTypeReg(NCore.NativeTypeOf nativeTypeOf, Class<?> cls) {
		super(nativeTypeOf, cls);
		constructor = NTypeMap.getByteTypeConstructor((Class) cls);
	}

	public Constructor<?> getConstructor() {
		return constructor;
	}
}
