// Stand-in for the SDK's JNI helper com.pelnenor.lang.NTypesJNI (not in the first commit): turns Java objects
// into opaque pointer-sized tokens that native code keeps and gives back. Done here with a table in Java.
package com.pelnenor.lang;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class NTypesJNI {
	private static final ConcurrentHashMap<Long, Object> refs = new ConcurrentHashMap<Long, Object>();
	private static final AtomicLong nextRef = new AtomicLong();

	private NTypesJNI() {
	}

	static long newGlobalRef(Object obj) {
		long ref = nextRef.incrementAndGet() << 3;
		refs.put(ref, obj);
		return ref;
	}

	static void deleteGlobalRef(long ref) {
		refs.remove(ref);
	}

	static Object newLocalRef(long ref) {
		return refs.get(ref);
	}
}
