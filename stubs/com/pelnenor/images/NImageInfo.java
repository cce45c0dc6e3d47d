// Stand-in for the SDK class com.pelnenor.images.NImageInfo (not in the first commit): format-specific settings for saving an image.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.images;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public class NImageInfo extends NObject {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NImageInfo"), NImageInfo.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NImageInfo(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NImageInfo", true);
	}

	protected NImageInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public void setTransform(NImageRotateFlipType value) {
		setProperty("Transform", value);
	}
}
