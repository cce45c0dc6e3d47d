// Stand-in for the SDK's JNI helper com.pelnenor.io.NBufferJNI (not in the first commit): gives native code a
// copy of a byte array's elements and writes it back on release.
package com.pelnenor.io;

import com.sun.jna.Native;
import com.sun.jna.Pointer;

final class NBufferJNI {
	private NBufferJNI() {
	}

	static long getByteArrayElements(byte[] array) {
		long address = Native.malloc(Math.max(1, array.length));
		if (address == 0) {
			throw new OutOfMemoryError();
		}
		new Pointer(address).write(0, array, 0, array.length);
		return address;
	}

	static void releaseByteArrayElements(byte[] array, long address) {
		new Pointer(address).read(0, array, 0, array.length);
		Native.free(address);
	}
}
