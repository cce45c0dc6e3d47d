// Stand-in for the SDK class com.pelnenor.geometry.jna.NRectFData (not in the first commit): native form of a
// float rectangle (left, top, right, bottom).
package com.pelnenor.geometry.jna;

import android.graphics.RectF;

import com.pelnenor.jna.NStructure;

public final class NRectFData extends NStructure<RectF> {
	public NRectFData() {
		super(16);
	}

	@Override
	protected void doDisposeContent() {
	}

	@Override
	protected RectF doGetObject() {
		return new RectF(getFloat(0), getFloat(4), getFloat(8), getFloat(12));
	}

	@Override
	protected void doSetObject(RectF value) {
		setFloat(0, value.left);
		setFloat(4, value.top);
		setFloat(8, value.right);
		setFloat(12, value.bottom);
	}
}
