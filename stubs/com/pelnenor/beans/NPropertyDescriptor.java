// Stand-in for the SDK class com.pelnenor.beans.NPropertyDescriptor (not in the first commit): describes a property of native objects.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.beans;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NAttribute;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import java.util.EnumSet;

public class NPropertyDescriptor extends NObject {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NPropertyDescriptor"), NPropertyDescriptor.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NPropertyDescriptor(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NPropertyDescriptor", true);
	}

	protected NPropertyDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public String getName() {
		return getProperty("Name", String.class);
	}

	public NType getPropertyType() {
		return getProperty("PropertyType", NType.class);
	}

	public EnumSet<NAttribute> getAttributes() {
		return NAttribute.getSet(getProperty("Attributes", Integer.class));
	}

	public Object getValue(NObject object) {
		return invoke("GetValue", new Object[] {object});
	}

	public void setValue(NObject object, Object value) {
		invoke("SetValue", new Object[] {object, value});
	}
}
