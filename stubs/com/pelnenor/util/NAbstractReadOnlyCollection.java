// Stand-in for the SDK class com.pelnenor.util.NAbstractReadOnlyCollection (not in the first commit): a read-only
// list view of a collection owned by a native object; elements come from getInternal.
package com.pelnenor.util;

import com.pelnenor.lang.NObject;

import java.util.AbstractList;

public abstract class NAbstractReadOnlyCollection<E> extends AbstractList<E> {
	protected final NObject owner;

	protected NAbstractReadOnlyCollection(NObject owner) {
		if (owner == null) throw new NullPointerException("owner");
		this.owner = owner;
	}

	protected abstract E getInternal(int index);

	@Override
	public final E get(int index) {
		if (index < 0 || index >= size()) {
			throw new IndexOutOfBoundsException("index: " + index);
		}
		return getInternal(index);
	}
}
