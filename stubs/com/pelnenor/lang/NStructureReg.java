// Stand-in for the SDK class com.pelnenor.lang.NStructureReg (not in the first commit): type-map entry of a structure and its data class.
package com.pelnenor.lang;

import java.lang.reflect.Method;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class NStructureReg extends NTypeReg {
	private final Class<?> dataClass;
	private final Method disposeMethod;

	public NStructureReg(NCore.NativeTypeOf nativeTypeOf, Class<?> cls, Class<?> dataClass) {
		super(nativeTypeOf, cls);
		this.dataClass = dataClass;
		this.disposeMethod = NTypeMap.getStructureDisposeMethod((Class) dataClass);
	}

	public Class<?> getDataClass() {
		return dataClass;
	}

	public Method getDisposeMethod() {
		return disposeMethod;
	}
}
