// Stand-in for the SDK class com.pelnenor.jna.DurationArray (not in the first commit): a native array of time spans (64-bit ticks).
package com.pelnenor.jna;

public final class DurationArray extends NativeArray<Long> {
	public DurationArray(int length) {
		super(8, length);
	}

	public DurationArray(long[] values) {
		this(values.length);
		write(0, values, 0, values.length);
	}

	public long[] getLongArray() {
		return getLongArray(0, length());
	}

	@Override
	protected Long[] newArray(int length) {
		return new Long[length];
	}

	@Override
	protected Long getElement(long offset) {
		return getLong(offset);
	}

	@Override
	protected void setElement(long offset, Long value) {
		setLong(offset, value);
	}
}
