/*
 * Moves a name/value string pair between Java and a native structure of two handles. Setting wraps
 * both strings, lets the native create call fill this structure and then frees the wrappers.
 * Reading builds a map entry from the two stored handles.
 */
package com.pelnenor.util.jna;

import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.AbstractMap;
import java.util.Map;

public final class NNameStringPairData extends NStructure<Map.Entry<String, String>> {
	static {
		Native.register(NNameStringPairData.class, NCore.NATIVE_LIBRARY);
	}

	private static native int NNameStringPairCreateN(HNString name, HNString value, NNameStringPairData data);

	private static native int NNameStringPairDispose(Pointer pValue);

	public NNameStringPairData() {
		// Two pointer-sized slots: the name handle at offset 0 and the value handle at offset
		// Pointer.SIZE.
		super(Pointer.SIZE * 2);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(NNameStringPairDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected Map.Entry<String, String> doGetObject() {
		return new AbstractMap.SimpleEntry<String, String>(NTypes.toString(new HNString(getPointer(0))), NTypes.toString(new HNString(getPointer(Pointer.SIZE))));
	}

	@Override
	protected void doSetObject(Map.Entry<String, String> value) {
		Object key = value.getKey();
		Object val = value.getValue();
		// A null key or value is passed on as a null-string wrapper rather than rejected; the
		// nested finally blocks free each wrapper even when creation or the check throws.
		NStringWrapper hName = new NStringWrapper(key == null ? null : key.toString());
		try {
			NStringWrapper hValue = new NStringWrapper(val == null ? null : val.toString());
			try {
				NResult.check(NNameStringPairCreateN(hName.getHandle(), hValue.getHandle(), this));
			} finally {
				hValue.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

}
