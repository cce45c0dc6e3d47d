// Stand-in for the SDK class com.pelnenor.util.NPropertyBag (not in the first commit): a bag of named property values.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.util;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public class NPropertyBag extends NObject {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NPropertyBag"), NPropertyBag.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NPropertyBag(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NPropertyBag", true);
	}

	protected NPropertyBag(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NPropertyBag() {
		this(newHandle(), true);
	}

	private static HNObject newHandle() {
		NObject bag = (NObject) NType.createInstance("NPropertyBag");
		NObject.ref(bag.getHandle());
		HNObject handle = bag.getHandle();
		bag.dispose();
		return handle;
	}

	public void add(String name, Object value) {
		invoke("Add", new Object[] {name, value});
	}
}
