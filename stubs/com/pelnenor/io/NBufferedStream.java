// Stand-in for the SDK class com.pelnenor.io.NBufferedStream (not in the first commit): a stream that buffers another stream.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.io;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public class NBufferedStream extends NStream {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NBufferedStream"), NBufferedStream.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NBufferedStream(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NBufferedStream", true);
	}

	protected NBufferedStream(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
