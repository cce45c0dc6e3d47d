/*
 * Adapts a natively backed read-only collection to the Java collection API, getting its size,
 * items and change notifications through abstract hooks that subclasses implement. Capability
 * flags, all false by default, choose between native bulk getters and the inherited
 * element-by-element path in toArray. Listener registration wraps each Java listener in a
 * short-lived callback handle, built from a shared static callback, the owner, a target transform
 * and an item converter, and frees it right after the native add or remove call. The two static
 * callbacks turn native change notifications into an NCollectionChangeEvent or a "Count"
 * PropertyChangeEvent, and return Java exceptions to the native side as error codes.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NCallback;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.event.NCollectionChangeEvent;
import com.pelnenor.util.event.NCollectionChangeListener;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Represents base implementation of a read-only collection.
 */
public abstract class NSimpleReadOnlyCollection<E> extends NAbstractReadOnlyCollection<E> {

	protected final Class<E> cls;

	/**
	 * Initialized a new instance using the specified item type and owner.
	 * 
	 * @param cls Represents the type of items in the collection.
	 * @param owner Represents the owner of the collection.
	 */
	protected NSimpleReadOnlyCollection(Class<E> cls, NObject owner) {
		super(owner);
		// The item type is required because toArray() uses it to create a correctly typed array
		// for the native getter.
		if (cls == null) throw new NullPointerException("cls");
		this.cls = cls;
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
	 * Gets whether a collection changed event is supported by the native implementation.
	 */
	protected boolean supportsCollectionChanged() {
		return false;
	}

	protected abstract int sizeNative(HNObject handle, IntByReference rValue);

	protected abstract int getAllInternal(E[] items);

	protected abstract E[] getAllOutInternal();

	protected abstract int addCollectionChangedNative(HNObject handle, HNCallback callback);

	protected abstract int removeCollectionChangedNative(HNObject handle, HNCallback callback);

	protected abstract NTypes.TargetTransform getObjectToCollection();

	protected abstract ItemsToArray getItemsToList();

	@Override
	public final int size() {
		// Each call queries the native side and nothing is cached. A failure code from sizeNative
		// makes NResult.check fail before the value is read.
		IntByReference rValue = new IntByReference();
		NResult.check(sizeNative(NObject.toHandle(owner), rValue));
		return rValue.getValue();
	}

	@Override
	public final Object[] toArray() {
		// Preference order is the native getter that returns a new array, then a native fill of an
		// array sized to size(), then the inherited generic conversion.
		if (supportsGetAllOut()) {
			return getAllOutInternal();
		} else {
			if (supportsGetAll()) {
				return toArray((Object[]) (Object[]) java.lang.reflect.Array.newInstance(cls, size()));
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
			// A caller array that is too short is replaced by a new array of the same component
			// type and exactly size() slots. For example, a length-2 array with 5 items yields a
			// new length-5 array.
			if (a.length < size) {
				a = (T[]) java.lang.reflect.Array.newInstance(a.getClass().getComponentType(), size);
				arr = a;
			}
			if (size > 0) {
				// getAllInternal returns the number of items it actually wrote, which can differ
				// from the earlier size(). Every slot from that count onward is nulled, so a
				// length-10 array with 4 items written gets slots 4 to 9 set to null. When size is
				// 0, no native call is made and the whole array is nulled.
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
		if (supportsCollectionChanged()) {
			// The handle is freed in the finally block whether or not registration succeeds.
			// Unregistering builds a callback from the same inputs, so the remove call receives an
			// equivalent callback rather than the one that was registered.
			HNCallback hCollectionChangedCallback = NTypes.createCallback(collectionChangedCallback, owner, getObjectToCollection(),
					getItemsToList(), listener);
			try {
				NResult.check(addCollectionChangedNative(NObject.toHandle(owner), hCollectionChangedCallback));
			} finally {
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
			HNCallback hCollectionChangedCallback = NTypes.createCallback(collectionChangedCallback, owner, getObjectToCollection(),
					getItemsToList(), listener);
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
		if (supportsCollectionChanged()) {
			// Null is passed instead of an item converter because the count callback never reads
			// items.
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

	/**
	 * Converts a native item array of the given length to Java objects.
	 */
	interface ItemsToArray {
		/**
		 * Count is the number of native elements at the pointer. Implementations return the
		 * converted Java objects in the same order.
		 */
		Object[] convert(Pointer items, int count);
	}

	interface NCollectionChangedCallback extends NCallback {
		int invoke(HNObject pVCollectionChangedEvent, int action, int newIndex, Pointer arNewItems, int newItemCount, int oldIndex,
				Pointer arOldItems, int oldItemCount, Pointer pParam);
	}

	static final NCollectionChangedCallback collectionChangedCallback = new NCollectionChangedCallback() {
		@Override
		public int invoke(HNObject pVCollectionChangedEvent, int action, int newIndex, Pointer arNewItems, int newItemCount,
				int oldIndex, Pointer arOldItems, int oldItemCount, Pointer pParam) {
			try {
				NTypes.CallbackParam callbackParam = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				List<?> newItems;
				List<?> oldItems;
				// A null pointer and a zero native address both mean there are no items, and they
				// give a null list rather than an empty one.
				if (arNewItems == null || Pointer.nativeValue(arNewItems) == 0) {
					newItems = null;
				} else {
					ItemsToArray itemsToArray = (ItemsToArray) callbackParam.getParam();
					Object[] items = itemsToArray.convert(arNewItems, newItemCount);
					newItems = new ArrayReadOnlyList<Object>(items);
				}
				// If either pointer is null, old items are converted on their own. If both point
				// at the same native array, the already converted new-items list is reused so the
				// same array is not converted twice.
				if (arOldItems == null || arNewItems == null) {
					oldItems = arOldItems == null || Pointer.nativeValue(arOldItems) == 0 ? null
							: new ArrayReadOnlyList<Object>(((ItemsToArray) callbackParam.getParam()).convert(arOldItems, oldItemCount));
				} else {
					if (Pointer.nativeValue(arOldItems) == Pointer.nativeValue(arNewItems)) {
						oldItems = newItems;
					} else {
						oldItems = arOldItems == null || Pointer.nativeValue(arOldItems) == 0 ? null
								: new ArrayReadOnlyList<Object>(((ItemsToArray) callbackParam.getParam()).convert(arOldItems, oldItemCount));
					}
				}
				((NCollectionChangeListener) callbackParam.getListener()).collectionChanged(new NCollectionChangeEvent(callbackParam
						.getTarget(pVCollectionChangedEvent, NObject.class), NCollectionChangedAction.get(action), newIndex, newItems,
						oldIndex, oldItems));
				// Zero signals success to the native caller. Any Throwable, including a
				// ClassCastException from an unexpected callback parameter, is stored through
				// NResult.setLastError and its result is returned instead, so no Java exception
				// crosses into native code.
				return 0;
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
		}
	};

	static final NCollectionChangedCallback collectionChangedToCountChangedCallback = new NCollectionChangedCallback() {
		@Override
		public int invoke(HNObject pVCollectionChangedEvent, int action, int newIndex, Pointer arNewItems, int newItemCount,
				int oldIndex, Pointer arOldItems, int oldItemCount, Pointer pParam) {
			try {
				// Replace and move actions leave the element count unchanged, so only the other
				// actions raise a "Count" property change, with null old and new values.
				if (action != NCollectionChangedAction.REPLACE.getValue() && action != NCollectionChangedAction.MOVE.getValue()) {
					NTypes.CallbackParam callbackParam = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
					((PropertyChangeListener) callbackParam.getListener()).propertyChange(new PropertyChangeEvent(callbackParam
							.getTarget(pVCollectionChangedEvent, NObject.class), "Count", null, null));
				}
			} catch (Throwable t) {
				return NResult.setLastError(t);
			}
			return 0;
		}
	};

}
