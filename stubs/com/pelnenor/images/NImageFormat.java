// Stand-in for the SDK class com.pelnenor.images.NImageFormat (not in the first commit): an image file format and its codec.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.images;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public class NImageFormat extends NObject {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NImageFormat"), NImageFormat.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NImageFormat(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NImageFormat", true);
	}

	protected NImageFormat(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public static NImageFormat getWSQ() {
		return (NImageFormat) nativeTypeOf().getPropertyValue(null, "WSQ");
	}

	public static NImageFormat getPNG() {
		return (NImageFormat) nativeTypeOf().getPropertyValue(null, "PNG");
	}

	public NImageInfo createInfo(NImage image) {
		return (NImageInfo) invoke("CreateInfo", new Object[] {image});
	}
}
