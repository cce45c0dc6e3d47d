// Stand-in for the SDK class com.pelnenor.lang.reflect.NEnumConstantInfo (not in the first commit): reflection information of an enum constant.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.lang.reflect;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public class NEnumConstantInfo extends NObjectPartInfo {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NEnumConstantInfo"), NEnumConstantInfo.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NEnumConstantInfo(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NEnumConstantInfo", true);
	}

	protected NEnumConstantInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
