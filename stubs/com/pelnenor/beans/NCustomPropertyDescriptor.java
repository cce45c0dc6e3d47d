// Stand-in for the SDK class com.pelnenor.beans.NCustomPropertyDescriptor (not in the first commit): base of property descriptors whose values Java code supplies.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.beans;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public abstract class NCustomPropertyDescriptor extends NPropertyDescriptor {
	protected NCustomPropertyDescriptor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
