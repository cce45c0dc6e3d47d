// Stand-in for the SDK class com.pelnenor.images.WSQInfo (not in the first commit): settings for saving an image as WSQ.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.images;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public class WSQInfo extends NImageInfo {
	static {
		NTypeMap.add(NCore.nativeTypeOf("WSQInfo"), WSQInfo.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new WSQInfo(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("WSQInfo", true);
	}

	protected WSQInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public void setBitRate(float value) {
		setProperty("BitRate", value);
	}
}
