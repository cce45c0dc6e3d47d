// Stand-in for the SDK class com.pelnenor.lang.NShortTypeReg (not in the first commit): type-map entry of an NShortType class.
package com.pelnenor.lang;

import java.lang.reflect.Constructor;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class NShortTypeReg extends NTypeReg {
	private final Constructor<?> constructor;

	public NShortTypeReg(NCore.NativeTypeOf nativeTypeOf, Class<?> cls) {
		super(nativeTypeOf, cls);
		constructor = NTypeMap.getShortTypeConstructor((Class) cls);
	}

	public Constructor<?> getConstructor() {
		return constructor;
	}
}
