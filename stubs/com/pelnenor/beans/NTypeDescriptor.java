// Stand-in for the SDK class com.pelnenor.beans.NTypeDescriptor (not in the first commit): lists the property
// descriptors of a native object, asked of the native type system.
package com.pelnenor.beans;

import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;

public final class NTypeDescriptor {
	private NTypeDescriptor() {
	}

	public static NPropertyDescriptor[] getProperties(NObject object) {
		return (NPropertyDescriptor[]) NType.getType("NTypeDescriptor", true).invokeMethod(null, "GetProperties", new Object[] {object});
	}
}
