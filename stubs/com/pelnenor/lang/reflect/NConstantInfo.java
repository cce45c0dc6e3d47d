// Stand-in for the SDK class com.pelnenor.lang.reflect.NConstantInfo (not in the first commit): reflection information of a constant.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.lang.reflect;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public class NConstantInfo extends NObjectPartInfo {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NConstantInfo"), NConstantInfo.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NConstantInfo(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NConstantInfo", true);
	}

	protected NConstantInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
