// Stand-in for the SDK class com.pelnenor.biometrics.NSubject (not in the first commit): the person whose biometrics are processed.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.biometrics;

import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import java.util.AbstractList;
import java.util.List;

public class NSubject extends NObject {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NSubject"), NSubject.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NSubject(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NSubject", true);
	}

	protected NSubject(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	private final List<NFinger> fingers = new AbstractList<NFinger>() {
		private NFinger[] all() {
			return getProperty("Fingers", NFinger[].class);
		}

		@Override
		public NFinger get(int index) {
			return all()[index];
		}

		@Override
		public int size() {
			return all().length;
		}

		@Override
		public void add(int index, NFinger finger) {
			if (index != size()) {
				throw new UnsupportedOperationException("Fingers can only be appended");
			}
			invoke("AddFinger", new Object[] {finger});
		}
	};

	public NSubject() {
		this(NCore.takeHandle(NType.createInstance("NSubject")), true);
	}

	public List<NFinger> getFingers() {
		return fingers;
	}

	public NBuffer getTemplateBuffer() {
		return (NBuffer) invoke("GetTemplateBuffer", new Object[0]);
	}
}
