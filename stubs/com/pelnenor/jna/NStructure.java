// Stand-in for the SDK class com.pelnenor.jna.NStructure (not in the first commit): native memory holding one SDK structure value of type T.
package com.pelnenor.jna;

import com.sun.jna.Memory;

public abstract class NStructure<T> extends Memory {
	private boolean contentSet;

	protected NStructure(int size) {
		super(size);
		clear();
	}

	protected abstract void doDisposeContent();

	protected abstract T doGetObject();

	protected abstract void doSetObject(T value);

	public T getObject() {
		return doGetObject();
	}

	public void setObject(T value) {
		disposeContent();
		doSetObject(value);
		contentSet = true;
	}

	void detachContent() {
		contentSet = false;
	}

	public void disposeContent() {
		if (contentSet) {
			contentSet = false;
			doDisposeContent();
		}
	}

	@Override
	public void dispose() {
		disposeContent();
		super.dispose();
	}
}
