// Stand-in for the SDK's JNI helper com.pelnenor.lang.NStringJNI (not in the first commit): copies string
// characters between Java strings and native memory.
package com.pelnenor.lang;

import com.sun.jna.Native;
import com.sun.jna.Pointer;

final class NStringJNI {
	private NStringJNI() {
	}

	static char[] newCharArray(long address, int length) {
		Pointer p = new Pointer(address);
		if (Native.WCHAR_SIZE == 2) {
			return p.getCharArray(0, length);
		}
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = (char) p.getInt((long) i * Native.WCHAR_SIZE);
		}
		return chars;
	}

	static String newString(long address, int length) {
		return new String(newCharArray(address, length));
	}

	/** UTF-16 characters of the string in newly allocated native memory; see releaseStringChars. */
	static long getStringChars(String value) {
		char[] chars = value.toCharArray();
		long address = Native.malloc(Math.max(2L, chars.length * 2L));
		if (address == 0) {
			throw new OutOfMemoryError();
		}
		new Pointer(address).write(0, value.getBytes(java.nio.charset.StandardCharsets.UTF_16LE), 0, chars.length * 2);
		return address;
	}

	static void releaseStringChars(String value, long address) {
		Native.free(address);
	}
}
