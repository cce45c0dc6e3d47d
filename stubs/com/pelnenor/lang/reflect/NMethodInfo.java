// Stand-in for the SDK class com.pelnenor.lang.reflect.NMethodInfo (not in the first commit): reflection information of a method.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.lang.reflect;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public class NMethodInfo extends NObjectPartInfo {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NMethodInfo"), NMethodInfo.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NMethodInfo(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NMethodInfo", true);
	}

	protected NMethodInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
