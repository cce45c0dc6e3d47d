// Stand-in for the SDK class com.pelnenor.lang.NLongTypeReg (not in the first commit): type-map entry of an NLongType class.
package com.pelnenor.lang;

import java.lang.reflect.Constructor;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class NLongTypeReg extends NTypeReg {
	private final Constructor<?> constructor;

	public NLongTypeReg(NCore.NativeTypeOf nativeTypeOf, Class<?> cls) {
		super(nativeTypeOf, cls);
		constructor = NTypeMap.getLongTypeConstructor((Class) cls);
	}

	public Constructor<?> getConstructor() {
		return constructor;
	}
}
