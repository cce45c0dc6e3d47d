// Stand-in for the SDK class com.pelnenor.jna.NativeSizeArray (not in the first commit): a native array of size_t (or ssize_t) values.
package com.pelnenor.jna;

public final class NativeSizeArray extends NativeArray<NativeSize> {
	public NativeSizeArray(int length, boolean signed) {
		super(NativeSize.SIZE, length);
	}

	public NativeSizeArray(NativeSize[] values, boolean signed) {
		this(values.length, signed);
		setObjectArray(values);
	}

	@Override
	protected NativeSize[] newArray(int length) {
		return new NativeSize[length];
	}

	@Override
	protected NativeSize getElement(long offset) {
		return new NativeSize(NativeSize.SIZE == 8 ? getLong(offset) : getInt(offset) & 0xFFFFFFFFL);
	}

	@Override
	protected void setElement(long offset, NativeSize value) {
		if (NativeSize.SIZE == 8) {
			setLong(offset, value.longValue());
		} else {
			setInt(offset, value.intValue());
		}
	}
}
