// Stand-in for the SDK class com.pelnenor.util.ArrayReadOnlyList (not in the first commit): an unmodifiable list over an array.
package com.pelnenor.util;

import java.util.AbstractList;
import java.util.RandomAccess;

public final class ArrayReadOnlyList<E> extends AbstractList<E> implements RandomAccess {
	private final E[] items;

	public ArrayReadOnlyList(E[] items) {
		this.items = items;
	}

	@Override
	public E get(int index) {
		return items[index];
	}

	@Override
	public int size() {
		return items.length;
	}
}
