// Stand-in for the SDK class com.pelnenor.biometrics.NTemplate (not in the first commit): a biometric template read from its packed form.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.biometrics;

import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public class NTemplate extends NObject {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NTemplate"), NTemplate.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NTemplate(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NTemplate", true);
	}

	protected NTemplate(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NTemplate(NBuffer buffer) {
		this(NCore.takeHandle(nativeTypeOf().invokeMethod(null, "FromMemory", new Object[] {buffer})), true);
	}

	public NFTemplate getFingers() {
		return getProperty("Fingers", NFTemplate.class);
	}
}
