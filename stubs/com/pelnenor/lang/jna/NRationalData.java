// Stand-in for the SDK class com.pelnenor.lang.jna.NRationalData (not in the first commit): native form of NRational (two 32-bit values).
package com.pelnenor.lang.jna;

import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NRational;

public final class NRationalData extends NStructure<NRational> {
	public NRationalData() {
		super(8);
	}

	@Override
	protected void doDisposeContent() {
	}

	@Override
	protected NRational doGetObject() {
		return new NRational(getInt(0), getInt(4));
	}

	@Override
	protected void doSetObject(NRational value) {
		setInt(0, value.numerator);
		setInt(4, value.denominator);
	}
}
