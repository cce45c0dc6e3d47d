// Stand-in for the SDK class com.pelnenor.devices.NDevice (not in the first commit): a device known to the device manager.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.devices;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public class NDevice extends NObject {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NDevice"), NDevice.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NDevice(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NDevice", true);
	}

	protected NDevice(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
