// Stand-in for the SDK class com.pelnenor.jna.NRationalArray (not in the first commit): a native array of rationals (two 32-bit values each).
package com.pelnenor.jna;

import com.pelnenor.lang.NRational;

public final class NRationalArray extends NativeArray<NRational> {
	public NRationalArray(int length, boolean unsigned) {
		super(8, length);
	}

	public NRationalArray(NRational[] values, boolean unsigned) {
		this(values.length, unsigned);
		setObjectArray(values);
	}

	@Override
	protected NRational[] newArray(int length) {
		return new NRational[length];
	}

	@Override
	protected NRational getElement(long offset) {
		return new NRational(getInt(offset), getInt(offset + 4));
	}

	@Override
	protected void setElement(long offset, NRational value) {
		setInt(offset, value.numerator);
		setInt(offset + 4, value.denominator);
	}
}
