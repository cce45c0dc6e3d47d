// Stand-in for the SDK class com.pelnenor.biometrics.NBiometricTask (not in the first commit): operations to perform on a subject, and their outcome.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public class NBiometricTask extends NObject {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NBiometricTask"), NBiometricTask.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NBiometricTask(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NBiometricTask", true);
	}

	protected NBiometricTask(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NBiometricStatus getStatus() {
		return NBiometricStatus.get(getProperty("Status", Integer.class));
	}
}
