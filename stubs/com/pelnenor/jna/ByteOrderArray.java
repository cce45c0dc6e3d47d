// Stand-in for the SDK class com.pelnenor.jna.ByteOrderArray (not in the first commit): a native array of byte-order values (32-bit each).
package com.pelnenor.jna;

import com.pelnenor.io.NIOTypes;

import java.nio.ByteOrder;

public final class ByteOrderArray extends NativeArray<ByteOrder> {
	public ByteOrderArray(int length) {
		super(4, length);
	}

	public ByteOrderArray(ByteOrder[] values) {
		this(values.length);
		setObjectArray(values);
	}

	@Override
	protected ByteOrder[] newArray(int length) {
		return new ByteOrder[length];
	}

	@Override
	protected ByteOrder getElement(long offset) {
		return NIOTypes.getByteOrder(getInt(offset));
	}

	@Override
	protected void setElement(long offset, ByteOrder value) {
		setInt(offset, NIOTypes.getValue(value));
	}
}
