// Stand-in for the SDK class com.pelnenor.io.NFileStream (not in the first commit): a stream over a file.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.io;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public class NFileStream extends NStream {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NFileStream"), NFileStream.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NFileStream(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NFileStream", true);
	}

	protected NFileStream(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
