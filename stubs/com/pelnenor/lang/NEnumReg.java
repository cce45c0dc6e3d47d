// Stand-in for the SDK class com.pelnenor.lang.NEnumReg (not in the first commit): type-map entry of an SDK enum.
package com.pelnenor.lang;

import java.lang.reflect.Method;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class NEnumReg extends NTypeReg {
	private final Method getMethod;
	private final Method getSetMethod;

	public NEnumReg(NCore.NativeTypeOf nativeTypeOf, Class<?> cls) {
		super(nativeTypeOf, cls);
		getMethod = NTypeMap.getEnumGetMethod((Class) cls);
		getSetMethod = NTypeMap.getEnumGetSetMethod((Class) cls);
	}

	public Method getGetMethod() {
		return getMethod;
	}

	public Method getGetSetMethod() {
		return getSetMethod;
	}
}
