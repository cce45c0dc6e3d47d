// Stand-in for the SDK class com.pelnenor.biometrics.NFinger (not in the first commit): a finger of a subject: its image and what was found in it.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.biometrics;

import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import java.util.Arrays;
import java.util.List;

public class NFinger extends NObject {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NFinger"), NFinger.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NFinger(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NFinger", true);
	}

	protected NFinger(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NFinger() {
		this(NCore.takeHandle(NType.createInstance("NFinger")), true);
	}

	public NImage getImage() {
		return getProperty("Image", NImage.class);
	}

	public void setImage(NImage value) {
		setProperty("Image", value);
	}

	public List<NFAttributes> getObjects() {
		return Arrays.asList(getProperty("Objects", NFAttributes[].class));
	}
}
