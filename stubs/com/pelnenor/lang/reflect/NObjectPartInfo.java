// Stand-in for the SDK class com.pelnenor.lang.reflect.NObjectPartInfo (not in the first commit): reflection information of a type member.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.lang.reflect;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NObjectPart;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public class NObjectPartInfo extends NObjectPart {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NObjectPartInfo"), NObjectPartInfo.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NObjectPartInfo(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NObjectPartInfo", true);
	}

	protected NObjectPartInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
