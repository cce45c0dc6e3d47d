// Stand-in for the SDK class com.pelnenor.sound.NSoundBuffer (not in the first commit): sound samples held by the native sound library.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.sound;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public class NSoundBuffer extends NObject {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NSoundBuffer"), NSoundBuffer.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NSoundBuffer(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NSoundBuffer", true);
	}

	protected NSoundBuffer(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public static NSoundBuffer fromFile(String fileName) {
		return (NSoundBuffer) nativeTypeOf().invokeMethod(null, "FromFile", new Object[] {fileName});
	}
}
