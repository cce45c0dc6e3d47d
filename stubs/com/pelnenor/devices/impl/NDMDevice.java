// Stand-in for the SDK class com.pelnenor.devices.impl.NDMDevice (not in the first commit): a device of a
// device-manager plug-in. The native side knows it by a pointer-sized handle that maps back to this object.
package com.pelnenor.devices.impl;

import com.pelnenor.lang.NTypes;
import com.sun.jna.Pointer;

public abstract class NDMDevice {
	private Pointer handle;

	protected NDMDevice() {
	}

	public final synchronized Pointer getHandle() {
		if (handle == null) {
			handle = NTypes.getPointerForObject(this);
		}
		return handle;
	}

	public static <T extends NDMDevice> T fromHandle(Pointer handle, Class<T> cls) {
		return cls.cast(NTypes.getObjectFromPointer(handle));
	}

	final synchronized void releaseHandle() {
		if (handle != null) {
			NTypes.freeObjectPointer(handle);
			handle = null;
		}
	}
}
