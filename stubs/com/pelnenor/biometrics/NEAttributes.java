// Stand-in for the SDK class com.pelnenor.biometrics.NEAttributes (not in the first commit): attributes of one eye found in an image.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public class NEAttributes extends NObject {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NEAttributes"), NEAttributes.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NEAttributes(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NEAttributes", true);
	}

	protected NEAttributes(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NEPosition getPosition() {
		return NEPosition.get(getProperty("Position", Integer.class));
	}

	public void setImageIndex(int value) {
		setProperty("ImageIndex", value);
	}
}
