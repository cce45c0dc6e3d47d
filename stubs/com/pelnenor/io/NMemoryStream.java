// Stand-in for the SDK class com.pelnenor.io.NMemoryStream (not in the first commit): a stream over bytes in memory.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.io;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import java.nio.ByteBuffer;

public final class NMemoryStream extends NStream {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NMemoryStream"), NMemoryStream.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NMemoryStream(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NMemoryStream", true);
	}

	protected NMemoryStream(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	// Keeps the Java stream that serves the bytes reachable while this wrapper lives.
	private NStream source;

	public NMemoryStream(byte[] buffer) {
		this(new ByteBufferStream(ByteBuffer.wrap(buffer)));
	}

	private NMemoryStream(NStream source) {
		this(refHandle(source), true);
		this.source = source;
	}

	private static HNObject refHandle(NStream source) {
		NObject.ref(source.getHandle());
		return source.getHandle();
	}
}
