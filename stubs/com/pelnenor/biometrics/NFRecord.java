// Stand-in for the SDK class com.pelnenor.biometrics.NFRecord (not in the first commit): one fingerprint template record.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public class NFRecord extends NObject {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NFRecord"), NFRecord.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NFRecord(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NFRecord", true);
	}

	protected NFRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public int getQuality() {
		return getProperty("Quality", Integer.class);
	}
}
