// Stand-in for the SDK class com.pelnenor.beans.NParameterDescriptor (not in the first commit): describes a parameter (e.g. for connecting to a device).
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.beans;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public class NParameterDescriptor extends NObject {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NParameterDescriptor"), NParameterDescriptor.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NParameterDescriptor(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NParameterDescriptor", true);
	}

	protected NParameterDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
