// Stand-in for the SDK class com.pelnenor.util.NAbstractCollection (not in the first commit): a modifiable list
// view of a collection owned by a native object; the list operations go to the *Internal hooks.
package com.pelnenor.util;

import com.pelnenor.lang.NObject;

import java.util.AbstractList;

public abstract class NAbstractCollection<E> extends AbstractList<E> {
	protected final NObject owner;

	protected NAbstractCollection(NObject owner) {
		if (owner == null) throw new NullPointerException("owner");
		this.owner = owner;
	}

	protected abstract E getInternal(int index);

	protected abstract void setInternal(int index, E value);

	protected abstract int addInternal(E item);

	protected abstract void addInternal(int index, E item);

	protected abstract void removeInternal(int index);

	protected abstract void removeRangeInternal(int index, int count);

	protected abstract void clearInternal();

	/** Removes the first element equal to item; returns its former index or -1. */
	protected int removeInternal(E item) {
		int index = indexOf(item);
		if (index >= 0) {
			removeInternal(index);
		}
		return index;
	}

	private void checkIndex(int index, int size) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("index: " + index);
		}
	}

	@Override
	public final E get(int index) {
		checkIndex(index, size());
		return getInternal(index);
	}

	@Override
	public final E set(int index, E value) {
		E old = get(index);
		setInternal(index, value);
		return old;
	}

	@Override
	public final boolean add(E item) {
		addInternal(item);
		modCount++;
		return true;
	}

	@Override
	public final void add(int index, E item) {
		if (index < 0 || index > size()) {
			throw new IndexOutOfBoundsException("index: " + index);
		}
		addInternal(index, item);
		modCount++;
	}

	@Override
	public final E remove(int index) {
		E old = get(index);
		removeInternal(index);
		modCount++;
		return old;
	}

	@Override
	public final boolean remove(Object item) {
		return removeEx(item) >= 0;
	}

	@SuppressWarnings("unchecked")
	public int removeEx(Object item) {
		int index = removeInternal((E) item);
		if (index >= 0) {
			modCount++;
		}
		return index;
	}

	@Override
	protected final void removeRange(int fromIndex, int toIndex) {
		if (toIndex > fromIndex) {
			removeRangeInternal(fromIndex, toIndex - fromIndex);
			modCount++;
		}
	}

	@Override
	public final void clear() {
		clearInternal();
		modCount++;
	}
}
