// Stand-in for the SDK class com.pelnenor.lang.NObjectPart (not in the first commit): a part (member) owned by another native object.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;

public class NObjectPart extends NObject {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NObjectPart"), NObjectPart.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NObjectPart(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NObjectPart", true);
	}

	protected NObjectPart(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
