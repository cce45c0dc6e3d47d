// Stand-in for the SDK class com.pelnenor.lang.NCore (not in the first commit): holds the application context and the name and options
// of the native core library. Nothing here loads the native library: setContext only keeps the context.
package com.pelnenor.lang;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.Collections;
import java.util.Map;

public final class NCore {
	public interface NativeTypeOf {
		int typeOf(HNObjectByReference rhValue);
	}

	public static final String NATIVE_LIBRARY = "NCore";
	public static final boolean WCHAR_API = false;
	public static final Map<String, ?> API_OPTIONS = Collections.<String, Object>emptyMap();

	private static Context context;

	private NCore() {
	}

	public static synchronized void setContext(Context value) {
		context = value;
	}

	public static synchronized Context getContext() {
		return context;
	}

	public static void checkPermission(String permission) {
		Context ctx = getContext();
		if (ctx == null) {
			throw new IllegalStateException("Context is not set");
		}
		if (ctx.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("Permission not granted: " + permission);
		}
	}

	public static Pointer calloc(int size) {
		long peer = Native.malloc(Math.max(1, size));
		if (peer == 0) {
			throw new OutOfMemoryError();
		}
		Pointer p = new Pointer(peer);
		p.clear(Math.max(1, size));
		return p;
	}

	public static void free(Pointer p) {
		if (p != null) {
			Native.free(Pointer.nativeValue(p));
		}
	}

	/**
	 * A type-of callback that finds a native type by its name in the native type system (for the
	 * SDK classes this build supplies as stand-ins). Nothing is looked up before the callback runs.
	 * A type that the unlicensed native side won't give is left out (a null handle).
	 */
	public static NativeTypeOf nativeTypeOf(final String typeName) {
		return new NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				try {
					NType type = NType.getType(typeName, true);
					NObject.ref(type.getHandle());
					rhValue.setValue(type.getHandle());
					return 0;
				} catch (NotActivatedException e) {
					rhValue.setValue(HNObject.NULL);
					return 0;
				} catch (Throwable th) {
					return NResult.setLastError(th);
				}
			}
		};
	}

	/**
	 * Takes over the native reference of an object the native side created (as returned by
	 * NType.createInstance or invokeMethod), for a stand-in constructor to claim.
	 */
	public static HNObject takeHandle(Object obj) {
		if (!(obj instanceof NObject)) {
			throw new IllegalStateException("Native object expected, got " + obj);
		}
		NObject object = (NObject) obj;
		HNObject handle = object.getHandle();
		NObject.ref(handle);
		object.dispose();
		return handle;
	}

	/**
	 * Registering a module needs the native core library, which this build does not contain.
	 */
	public static HNObject registerModule(Pointer pModuleCreateProc) {
		throw new UnsatisfiedLinkError("Native library " + NATIVE_LIBRARY + " is not available");
	}
}
