// Stand-in for the SDK class com.pelnenor.media.NVideoFormat (not in the first commit): the format of a video stream.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.media;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NRational;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public class NVideoFormat extends NMediaFormat {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NVideoFormat"), NVideoFormat.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NVideoFormat(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NVideoFormat", true);
	}

	protected NVideoFormat(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NVideoFormat() {
		this(NCore.takeHandle(NType.createInstance("NVideoFormat")), true);
	}

	public int getWidth() {
		return getProperty("Width", Integer.class);
	}

	public void setWidth(int value) {
		setProperty("Width", value);
	}

	public int getHeight() {
		return getProperty("Height", Integer.class);
	}

	public void setHeight(int value) {
		setProperty("Height", value);
	}

	public NRational getFrameRate() {
		return getProperty("FrameRate", NRational.class);
	}

	public void setFrameRate(NRational value) {
		setProperty("FrameRate", value);
	}

	public void setMediaSubtype(int value) {
		setProperty("MediaSubtype", value);
	}
}
