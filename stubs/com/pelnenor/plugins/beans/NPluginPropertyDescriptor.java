// Stand-in for the SDK class com.pelnenor.plugins.beans.NPluginPropertyDescriptor (not in the first commit): describes a property of a plug-in.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.plugins.beans;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public class NPluginPropertyDescriptor extends NObject {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NPluginPropertyDescriptor"), NPluginPropertyDescriptor.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NPluginPropertyDescriptor(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NPluginPropertyDescriptor", true);
	}

	protected NPluginPropertyDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
