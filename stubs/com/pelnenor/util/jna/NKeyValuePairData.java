// Stand-in for the SDK class com.pelnenor.util.jna.NKeyValuePairData (not in the first commit): native form of a map entry,
// a key and a value (both object handles).
package com.pelnenor.util.jna;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NObject;
import com.sun.jna.Pointer;

import java.util.AbstractMap;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class NKeyValuePairData extends NStructure<Map.Entry> {
	public NKeyValuePairData() {
		super(Pointer.SIZE * 2);
	}

	/** Also used by NNameValuePairData for its value half. */
	static Object toObject(Pointer p) {
		if (p == null) {
			return null;
		}
		NObject.ref(new HNObject(p));
		return NObject.toObject(NObject.fromHandle(new HNObject(p), true, false, NObject.class));
	}

	static Pointer toHandle(Object value) {
		NObject obj = NObject.fromObject(value);
		if (obj == null) {
			return null;
		}
		NObject.ref(obj.getHandle());
		Pointer p = obj.getHandle().getPointer();
		if (obj != value) {
			obj.dispose();
		}
		return p;
	}

	@Override
	protected void doDisposeContent() {
		if (getPointer(0) != null) {
			NObject.unref(new HNObject(getPointer(0)));
		}
		if (getPointer(Pointer.SIZE) != null) {
			NObject.unref(new HNObject(getPointer(Pointer.SIZE)));
		}
		clear();
	}

	@Override
	protected Map.Entry doGetObject() {
		return new AbstractMap.SimpleEntry(toObject(getPointer(0)), toObject(getPointer(Pointer.SIZE)));
	}

	@Override
	protected void doSetObject(Map.Entry value) {
		Object key = value.getKey();
		setPointer(0, toHandle(key));
		setPointer(Pointer.SIZE, toHandle(value.getValue()));
	}
}
