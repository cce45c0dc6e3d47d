// Stand-in for the SDK class com.pelnenor.jna.ObjectArray (not in the first commit): a native array of object handles converted to and
// from plain Java values.
package com.pelnenor.jna;

import com.pelnenor.lang.NObject;
import com.sun.jna.Pointer;

public final class ObjectArray extends NativeArray<Object> {
	public ObjectArray(int length) {
		super(Pointer.SIZE, length);
	}

	public ObjectArray(Object[] values) {
		this(values.length);
		setObjectArray(values);
	}

	public ObjectArray(Pointer ptr, int length, boolean ownsPtr, boolean freeElements) {
		super(Pointer.SIZE, ptr, length, ownsPtr, freeElements);
	}

	@Override
	protected Object[] newArray(int length) {
		return new Object[length];
	}

	@Override
	protected Object getElement(long offset) {
		Pointer p = getPointer(offset);
		if (p == null) {
			return null;
		}
		NObject.ref(new HNObject(p));
		return NObject.toObject(NObject.fromHandle(new HNObject(p), true, false, NObject.class));
	}

	@Override
	protected void setElement(long offset, Object value) {
		freeElement(offset);
		NObject obj = NObject.fromObject(value);
		HNObject h = NObject.toHandle(obj);
		if (h != null) {
			NObject.ref(h);
		}
		setPointer(offset, h == null ? null : h.getPointer());
		if (obj != value && obj != null) {
			obj.dispose();
		}
	}

	@Override
	protected void freeElement(long offset) {
		Pointer p = getPointer(offset);
		if (p != null) {
			NObject.unref(new HNObject(p));
			setPointer(offset, null);
		}
	}
}
