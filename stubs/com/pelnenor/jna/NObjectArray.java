// Stand-in for the SDK class com.pelnenor.jna.NObjectArray (not in the first commit): a native array of object handles.
package com.pelnenor.jna;

import com.pelnenor.lang.NObject;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.lang.reflect.Array;

public final class NObjectArray<T extends NObject> extends NativeArray<T> {
	private final Class<T> cls;
	private final boolean cache;
	private boolean ownsElements;

	public NObjectArray(Class<T> cls, int length, boolean ownsElements, boolean cache) {
		super(Pointer.SIZE, length);
		this.cls = cls;
		this.cache = cache;
		this.ownsElements = ownsElements;
		setFreeElements(ownsElements);
	}

	public NObjectArray(Class<T> cls, Pointer ptr, int length, boolean ownsPtr, boolean ownsElements, boolean cache) {
		super(Pointer.SIZE, ptr, length, ownsPtr, ownsElements);
		this.cls = cls;
		this.cache = cache;
		this.ownsElements = ownsElements;
	}

	public NObjectArray(Class<T> cls, Pointer ptr, int length) {
		this(cls, ptr, length, false, false, true);
	}

	public NObjectArray(Class<T> cls, T[] values) {
		this(cls, values == null ? 0 : values.length, true, true);
		if (values != null) {
			setObjectArray(values);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected T[] newArray(int length) {
		return (T[]) Array.newInstance(cls, length);
	}

	@Override
	protected T getElement(long offset) {
		Pointer p = getPointer(offset);
		return p == null ? null : NObject.fromHandle(new HNObject(p), ownsElements, cache, cls);
	}

	@Override
	protected void afterGet(int count) {
		if (ownsElements) {
			// The wrappers now own the handles that were read.
			for (int i = 0; i < count; i++) {
				setPointer((long) i * Pointer.SIZE, null);
			}
		}
	}

	/** The slot takes its own reference, so whoever receives the array owns the elements. */
	@Override
	protected void setElement(long offset, T value) {
		HNObject h = NObject.toHandle(value);
		if (h != null) {
			NObject.ref(h);
		}
		setPointer(offset, h == null ? null : h.getPointer());
	}

	@Override
	protected void freeElement(long offset) {
		Pointer p = getPointer(offset);
		if (p != null) {
			NObject.unref(new HNObject(p));
			setPointer(offset, null);
		}
	}

	public void detach(PointerByReference pArray, IntByReference pLength) {
		pArray.setValue(this);
		pLength.setValue(length());
		release();
	}
}
