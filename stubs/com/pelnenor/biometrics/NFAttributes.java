// Stand-in for the SDK class com.pelnenor.biometrics.NFAttributes (not in the first commit): attributes of one finger found in an image.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public class NFAttributes extends NObject {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NFAttributes"), NFAttributes.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NFAttributes(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NFAttributes", true);
	}

	protected NFAttributes(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NFIQQuality getNFIQQuality() {
		return NFIQQuality.get(getProperty("NFIQQuality", Integer.class));
	}
}
