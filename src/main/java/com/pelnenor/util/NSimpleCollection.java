package com.pelnenor.util;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.event.NCollectionChangeListener;
import com.sun.jna.ptr.IntByReference;

import java.beans.PropertyChangeListener;
import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Represents base implementation of a resizeable collection.
 */
public abstract class NSimpleCollection<E> extends NAbstractCollection<E> {

	/**
	 * Item type used to create typed arrays in toArray(), so the array returned has runtime type
	 * E[] rather than Object[].
	 */
	protected final Class<E> cls;

	/**
	 * Initialized a new instance using the specified item type and owner.
	 * 
	 * @param cls Represents the type of items in the collection.
	 * @param owner Represents the owner of the collection.
	 */
	protected NSimpleCollection(Class<E> cls, NObject owner) {
		super(owner);
		// Checked after super(owner) has run, so a null type fails construction before the field
		// is set.
		if (cls == null) throw new NullPointerException("cls");
		this.cls = cls;
	}

	/**
	 * Gets whether item equality methods are supported by the native implementation.
	 */
	protected boolean supportsEquality() {
		return true;
	}

	/**
	 * Gets whether an array getter is supported by the native implementation.
	 */
	protected boolean supportsGetAll() {
		return false;
	}

	/**
	 * Gets whether an array getter is supported by the native implementation.
	 */
	protected boolean supportsGetAllOut() {
		return false;
	}

	/**
	 * Gets whether an adding method that returns the new index is supported by the native implementation.
	 */
	protected boolean supportsAddWithOutIndex() {
		return false;
	}

	/**
	 * Gets whether a value removing method is supported by the native implementation.
	 */
	protected boolean supportsRemoveByValue() {
		return false;
	}

	/**
	 * Gets whether a range removing method is supported by the native implementation.
	 */
	protected boolean supportsRemoveRange() {
		return false;
	}

	/**
	 * Gets whether a collection changed event is supported by the native implementation.
	 */
	protected boolean supportsCollectionChanged() {
		return false;
	}

	protected abstract int sizeNative(HNObject handle, IntByReference rValue);

	protected abstract int getCapacityNative(HNObject handle, IntByReference rValue);

	protected abstract int setCapacityNative(HNObject handle, int capacity);

	protected abstract E[] getAllOutInternal();

	protected abstract int getAllInternal(E[] items);

	protected abstract int addWithOutIndexInternal(E item);

	protected abstract int removeNative(HNObject handle, int index);

	protected abstract int removeRangeNative(HNObject handle, int index, int count);

	protected abstract int clearNative(HNObject handle);

	protected abstract int addCollectionChangedNative(HNObject handle, HNCallback callback);

	protected abstract int removeCollectionChangedNative(HNObject handle, HNCallback callback);

	protected abstract int removeWithOutIndexInternal(E item);

	protected abstract NTypes.TargetTransform getObjectToCollection();

	protected abstract NSimpleReadOnlyCollection.ItemsToArray getItemsToList();

	protected abstract void addPlainInternal(E item);

	@Override
	protected final int addInternal(E item) {
		int index;
		if (supportsAddWithOutIndex()) {
			index = addWithOutIndexInternal(item);
		} else {
			index = size();
			addPlainInternal(item);
		}
		return index;
	}

	@Override
	protected void removeInternal(int index) {
		NResult.check(removeNative(NObject.toHandle(owner), index));
	}

	@Override
	protected final int removeInternal(E item) {
		// Without native removal by value, the base class implementation handles it.
		return !supportsRemoveByValue() ? super.removeInternal(item) : removeWithOutIndexInternal(item);
	}

	@Override
	protected final void removeRangeInternal(int index, int count) {
		if (supportsRemoveRange()) {
			NResult.check(removeRangeNative(NObject.toHandle(owner), index, count));
		} else {
			// A range covering the whole collection becomes a single native clear. With size 0 and
			// count 0 this also issues a clear.
			if (index == 0 && count == size()) {
				clearInternal();
			} else {
				if (count == 1) {
					removeInternal(index);
				} else {
					HNObject handle = NObject.toHandle(owner);
					// Removes from the highest index down so that each removal leaves the indices
					// still to be removed unchanged. For example, index 2 and count 3 removes 4,
					// then 3, then 2. A count of 0 removes nothing.
					for (int i = count - 1; i >= 0; i--) {
						NResult.check(removeNative(handle, index + i));
					}
				}
			}
		}
	}

	@Override
	protected final void clearInternal() {
		NResult.check(clearNative(NObject.toHandle(owner)));
	}

	@Override
	public final int removeEx(Object item) {
		// Value-based removal needs item equality, so it is rejected outright when the native side
		// has none.
		if (!supportsEquality()) {
			throw new UnsupportedOperationException();
		}
		return super.removeEx(item);
	}

	@Override
	public final boolean removeAll(Collection<?> c) {
		if (!supportsEquality()) {
			throw new UnsupportedOperationException();
		}
		return super.removeAll(c);
	}

	@Override
	public final boolean retainAll(Collection<?> c) {
		if (!supportsEquality()) {
			throw new UnsupportedOperationException();
		}
		return super.retainAll(c);
	}

	@Override
	public final int size() {
		// Size is read from the native object on every call and never cached, so it reflects
		// changes made outside this wrapper.
		IntByReference rValue = new IntByReference();
		NResult.check(sizeNative(NObject.toHandle(owner), rValue));
		return rValue.getValue();
	}

	/**
	 * Ensures that this collection can hold at least the specified number of
	 * items with out growing. This method does not alter the size of the
	 * collection, only capacity.
	 * 
	 * @param minCapacity The desired minimum capacity.
	 */
	public final void ensureCapacity(int minCapacity) {
		IntByReference rValue = new IntByReference();
		NResult.check(getCapacityNative(NObject.toHandle(owner), rValue));
		// Capacity only grows here. A smaller minCapacity leaves the current capacity untouched.
		if (rValue.getValue() < minCapacity) {
			NResult.check(setCapacityNative(NObject.toHandle(owner), minCapacity));
		}
	}

	/**
	 * Trims the capacity of this collection to the current size.
	 */
	public final void trimToSize() {
		IntByReference rValue = new IntByReference();
		NResult.check(getCapacityNative(NObject.toHandle(owner), rValue));
		// Capacity is read before size. Capacity is reset only when it exceeds size, so an already
		// tight collection makes no set call.
		int size = size();
		if (rValue.getValue() > size) {
			NResult.check(setCapacityNative(NObject.toHandle(owner), size));
		}
	}

	@Override
	public final Object[] toArray() {
		// Preference order: a native getter that returns the array, then a native fill into an
		// exactly sized typed array, then the generic base implementation.
		if (supportsGetAllOut()) {
			return getAllOutInternal();
		} else {
			if (supportsGetAll()) {
				return toArray((Object[]) (Object[]) Array.newInstance(cls, size()));
			} else {
				return super.toArray();
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public final <T> T[] toArray(T[] a) {
		if (supportsGetAll() || supportsGetAllOut()) {
			int size = this.size();
			T[] arr = a;
			// A caller array that is large enough is filled in place. Otherwise a new array with
			// the same component type and exactly size slots is made.
			if (a.length < size) {
				a = (T[]) java.lang.reflect.Array.newInstance(a.getClass().getComponentType(), size);
				arr = a;
			}
			// An empty collection skips the native call, and the loop below then nulls every slot
			// of the array.
			if (size > 0) {
				// The native fill returns the number of items it actually wrote, which replaces
				// size. Every slot from there to the end is nulled; with length 5 and 3 items,
				// slots 3 and 4 become null.
				size = getAllInternal((E[]) (Object[]) arr);
			}
			for (int i = size; i < arr.length; i++) {
				arr[i] = null;
			}
			return arr;
		} else {
			return super.toArray(a);
		}
	}

	/**
	 * Registers the specified collection changed listener.
	 * 
	 * @param listener The delegate to call when collection changed event occurs.
	 */
	public final void addCollectionChangeListener(NCollectionChangeListener listener) {
		// When the native event is unsupported, registration silently does nothing and no
		// exception is thrown.
		if (supportsCollectionChanged()) {
			// Removal builds a new callback from the same owner, transform, converter and listener
			// rather than keeping this one.
			HNCallback hCollectionChangedCallback = NTypes.createCallback(
					NSimpleReadOnlyCollection.collectionChangedCallback, owner, getObjectToCollection(), getItemsToList(),
					listener);
			try {
				NResult.check(addCollectionChangedNative(NObject.toHandle(owner), hCollectionChangedCallback));
			} finally {
				// The local callback handle is freed whether registration succeeds or throws.
				NTypes.free(hCollectionChangedCallback);
			}
		}
	}

	/**
	 * Unregisters the specified collection changed listener.
	 * 
	 * @param listener The delegate to unsubscribe from collection changed event.
	 */
	public final void removeCollectionChangeListener(NCollectionChangeListener listener) {
		if (supportsCollectionChanged()) {
			HNCallback hCollectionChangedCallback = NTypes.createCallback(
					NSimpleReadOnlyCollection.collectionChangedCallback, owner, getObjectToCollection(), getItemsToList(),
					listener);
			try {
				NResult.check(removeCollectionChangedNative(NObject.toHandle(owner), hCollectionChangedCallback));
			} finally {
				NTypes.free(hCollectionChangedCallback);
			}
		}
	}

	/**
	 * Registers the specified property changed listener.
	 * 
	 * @param listener The delegate to call when property changed event occurs.
	 */
	public final void addPropertyChangeListener(PropertyChangeListener listener) {
		// Property listeners ride on the collection-changed event. A null item converter is passed
		// because this callback never converts items.
		if (supportsCollectionChanged()) {
			HNCallback hCollectionChangedToCountChangedCallback = NTypes.createCallback(
					NSimpleReadOnlyCollection.collectionChangedToCountChangedCallback, owner, getObjectToCollection(), null,
					listener);
			try {
				NResult.check(addCollectionChangedNative(NObject.toHandle(owner), hCollectionChangedToCountChangedCallback));
			} finally {
				NTypes.free(hCollectionChangedToCountChangedCallback);
			}
		}
	}

	/**
	 * Unregisters the specified property changed listener.
	 * 
	 * @param listener The delegate to unsubscribe from property changed event.
	 */
	public final void removePropertyChangeListener(PropertyChangeListener listener) {
		if (supportsCollectionChanged()) {
			HNCallback hCollectionChangedToCountChangedCallback = NTypes.createCallback(
					NSimpleReadOnlyCollection.collectionChangedToCountChangedCallback, owner, getObjectToCollection(), null,
					listener);
			try {
				NResult.check(removeCollectionChangedNative(NObject.toHandle(owner), hCollectionChangedToCountChangedCallback));
			} finally {
				NTypes.free(hCollectionChangedToCountChangedCallback);
			}
		}
	}

}
