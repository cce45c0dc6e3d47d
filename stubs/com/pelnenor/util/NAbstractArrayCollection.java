// Stand-in for the SDK class com.pelnenor.util.NAbstractArrayCollection (not in the first commit): for each element
// of a base collection, an array of values of type E held by the native owner.
package com.pelnenor.util;

import com.pelnenor.lang.NObject;

public abstract class NAbstractArrayCollection<E, B> {
	protected final Class<E> cls;
	protected final NObject owner;
	protected final NAbstractCollection<B> baseCollection;

	protected NAbstractArrayCollection(Class<E> cls, NObject owner, NAbstractCollection<B> baseCollection) {
		if (cls == null) throw new NullPointerException("cls");
		if (owner == null) throw new NullPointerException("owner");
		this.cls = cls;
		this.owner = owner;
		this.baseCollection = baseCollection;
	}

	protected boolean supportsGetAll() {
		return false;
	}

	protected boolean supportsGetAllOut() {
		return false;
	}

	protected abstract E getInternal(int baseIndex, int index);

	protected abstract int getAllInternal(int baseIndex, E[] a);

	protected abstract E[] getAllOutInternal(int baseIndex);

	protected abstract void setInternal(int baseIndex, int index, E value);

	protected abstract void addPlainInternal(int baseIndex, E value);

	protected abstract int addWithOutIndexInternal(int baseIndex, E value);

	protected abstract void addInternal(int baseIndex, int index, E value);

	protected abstract int removeWithOutIndexInternal(int baseIndex, E value);

	private void checkBaseIndex(int baseIndex) {
		if (baseIndex < 0 || baseIndex >= baseCollection.size()) {
			throw new IndexOutOfBoundsException("baseIndex: " + baseIndex);
		}
	}

	public E get(int baseIndex, int index) {
		checkBaseIndex(baseIndex);
		return getInternal(baseIndex, index);
	}

	public void set(int baseIndex, int index, E value) {
		checkBaseIndex(baseIndex);
		setInternal(baseIndex, index, value);
	}

	public void add(int baseIndex, E value) {
		checkBaseIndex(baseIndex);
		addPlainInternal(baseIndex, value);
	}

	public void add(int baseIndex, int index, E value) {
		checkBaseIndex(baseIndex);
		addInternal(baseIndex, index, value);
	}
}
