// Stand-in for the SDK class com.pelnenor.media.NMediaFormat (not in the first commit): the format of a media stream.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.media;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public class NMediaFormat extends NObject {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NMediaFormat"), NMediaFormat.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NMediaFormat(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NMediaFormat", true);
	}

	protected NMediaFormat(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
