// Stand-in for the SDK class com.pelnenor.biometrics.NFTemplate (not in the first commit): the fingerprint part of a template: its records.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import java.util.AbstractList;

public class NFTemplate extends NObject {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NFTemplate"), NFTemplate.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NFTemplate(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NFTemplate", true);
	}

	protected NFTemplate(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public final class RecordCollection extends AbstractList<NFRecord> {
		private NFRecord[] all() {
			return getProperty("Records", NFRecord[].class);
		}

		@Override
		public NFRecord get(int index) {
			return all()[index];
		}

		@Override
		public int size() {
			return all().length;
		}
	}

	public RecordCollection getRecords() {
		return new RecordCollection();
	}
}
