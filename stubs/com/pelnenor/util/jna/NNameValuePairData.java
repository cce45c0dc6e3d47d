// Stand-in for the SDK class com.pelnenor.util.jna.NNameValuePairData (not in the first commit): native form of a map entry,
// a name (string handle) and a value (object handle).
package com.pelnenor.util.jna;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Pointer;

import java.util.AbstractMap;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class NNameValuePairData extends NStructure<Map.Entry> {
	public NNameValuePairData() {
		super(Pointer.SIZE * 2);
	}

	@Override
	protected void doDisposeContent() {
		if (getPointer(0) != null) {
			NTypes.free(new HNString(getPointer(0)));
		}
		if (getPointer(Pointer.SIZE) != null) {
			NObject.unref(new HNObject(getPointer(Pointer.SIZE)));
		}
		clear();
	}

	@Override
	protected Map.Entry doGetObject() {
		return new AbstractMap.SimpleEntry(NTypes.toString(new HNString(getPointer(0))), NKeyValuePairData.toObject(getPointer(Pointer.SIZE)));
	}

	@Override
	protected void doSetObject(Map.Entry value) {
		Object key = value.getKey();
		HNString hName = NTypes.toNativeString(key == null ? null : key.toString());
		setPointer(0, hName.getPointer());
		setPointer(Pointer.SIZE, NKeyValuePairData.toHandle(value.getValue()));
	}
}
