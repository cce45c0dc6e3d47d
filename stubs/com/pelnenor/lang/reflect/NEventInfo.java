// Stand-in for the SDK class com.pelnenor.lang.reflect.NEventInfo (not in the first commit): reflection information of an event.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.lang.reflect;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public class NEventInfo extends NObjectPartInfo {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NEventInfo"), NEventInfo.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NEventInfo(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NEventInfo", true);
	}

	protected NEventInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
