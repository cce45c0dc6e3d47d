/*
 * Wraps a reference-counted native object handle in a Java object and routes most operations
 * through private static native functions bound by JNA, checking each returned status through
 * NResult. The static fromHandle turns a returned handle into the right wrapper subclass, using
 * the factory registered in NTypeMap for the handle's native type. With caching on, it keeps one
 * wrapper per native pointer in objectMap through weak references. dispose drops that cache entry
 * and releases the handle reference if the wrapper owns it. The static callbacks turn native
 * notifications into Java listener calls, finding the listener and target through a callback
 * parameter pointer.
 */
package com.pelnenor.lang;

import com.pelnenor.event.ChangeEvent;
import com.pelnenor.event.ChangeListener;
import com.pelnenor.io.NBuffer;
import com.pelnenor.io.NStream;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ObjectArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.event.NChangeListener;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;

/**
 * Base class of objects backed by a native Neurotechnology object handle.
 */
public class NObject extends NAbstractDisposable {

	/**
	 * Native signature for property-change notifications: the object, the changed property's name
	 * and the callback parameter pointer; the returned int is a status code, 0 on success.
	 */
	protected interface NObjectPropertyChangedCallback extends NCallback {
		public int invoke(final HNObject hObject, final HNString hPropertyName, final Pointer pParam);
	}

	/**
	 * Signature shared by the state, changing and changed notifications below; pParam carries the
	 * callback parameter built on the Java side.
	 */
	public interface NObjectCallback extends NCallback {
		public int invoke(final HNObject hObject, final Pointer pParam);
	}

	/**
	 * Factory stored per type in NTypeMap; fromHandleInternal calls it to build a wrapper of the
	 * subclass matching the handle's native type.
	 */
	public interface FromHandle {
		NObject fromHandle(HNObject handle);
	}

	public static final int FLAG_REF_RET = 0x10;

	/**
	 * Bits of the state field. STATE_OWNS_HANDLE means dispose must unref the handle.
	 * STATE_NATIVE_ALLOCATED is set by the constructor and cleared on the first dispose, so the
	 * unref happens at most once. STATE_REGISTERED means objectMap may hold this wrapper's
	 * weakThis.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_OWNS_HANDLE = 1;
	private static final int STATE_NATIVE_ALLOCATED = 1 << 1;
	private static final int STATE_REGISTERED = 1 << 2;

	/**
	 * Any Throwable is turned into a native error code by NResult.setLastError instead of
	 * propagating through native code; 0 is returned after the listener runs normally.
	 */
	protected static final NObjectCallback stateChangedCallback = new NObjectCallback() {
		@Override
		public int invoke(HNObject hObject, Pointer pParam) {
			try {
				// pParam is resolved back to the Java-side CallbackParam, which holds the listener
				// and supplies the target wrapper.
				NTypes.CallbackParam param = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				ChangeListener listener = (ChangeListener) param.getListener();
				NObject target = (NObject) param.getTarget(hObject, NObject.class);
				ChangeEvent event = new ChangeEvent(target);
				listener.stateChanged(event);
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
			return 0;
		}
	};

	/**
	 * Same pattern as stateChangedCallback, but it calls NChangeListener.changing with a plain
	 * EventObject.
	 */
	protected static final NObjectCallback changingCallback = new NObjectCallback() {
		@Override
		public int invoke(HNObject hObject, Pointer pParam) {
			try {
				NTypes.CallbackParam param = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				NChangeListener listener = (NChangeListener) param.getListener();
				NObject target = (NObject) param.getTarget(hObject, NObject.class);
				EventObject event = new EventObject(target);
				listener.changing(event);
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
			return 0;
		}
	};

	/**
	 * Same pattern as changingCallback, but it calls NChangeListener.changed.
	 */
	protected static final NObjectCallback changedCallback = new NObjectCallback() {
		@Override
		public int invoke(HNObject hObject, Pointer pParam) {
			try {
				NTypes.CallbackParam param = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				NChangeListener listener = (NChangeListener) param.getListener();
				NObject target = (NObject) param.getTarget(hObject, NObject.class);
				EventObject event = new EventObject(target);
				listener.changed(event);
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
			return 0;
		}
	};

	/**
	 * Used by add/removePropertyChangeListener; converts the native property name into a Java
	 * string before building the event.
	 */
	protected static final NObjectPropertyChangedCallback propertyChangedCallback = new NObjectPropertyChangedCallback() {
		@Override
		public int invoke(HNObject hObject, HNString hPropertyName, Pointer pParam) {
			try {
				NTypes.CallbackParam param = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				PropertyChangeListener listener = (PropertyChangeListener) param.getListener();
				NObject target = (NObject) param.getTarget(hObject, NObject.class);
				String property = NTypes.toString(hPropertyName);
				// Old and new values are null because the native callback passes only the property
				// name.
				PropertyChangeEvent event = new PropertyChangeEvent(target, property, null, null);
				listener.propertyChange(event);
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
			return 0;
		}
	};

	/**
	 * Maps a native pointer to a weak reference to its cached wrapper, so repeated cached lookups
	 * return the same Java object without keeping it alive. Every access in this class
	 * synchronizes on the map itself.
	 */
	static final HashMap<Pointer, WeakReference<NObject>> objectMap = new HashMap<Pointer, WeakReference<NObject>>();

	/**
	 * Volatile because isDisposed reads it without holding any lock.
	 */
	private volatile HNObject handle;
	private int state;
	/**
	 * The one WeakReference stored in objectMap for this wrapper; dispose compares identity
	 * against it so it removes only its own entry, then sets it to null.
	 */
	private WeakReference<NObject> weakThis;

	static {
		// Binds this class's native methods to the library named by NCore.NATIVE_LIBRARY; it runs
		// in the static initializer so the binding exists before any native call.
		Native.register(NObject.class, NCore.NATIVE_LIBRARY);
		// Registers NObject with its native type query and a factory that builds the wrapper
		// without claiming the handle; fromHandleInternal then sets the ownership bit itself.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference valueRef) {
				return NObjectTypeOf(valueRef);
			}
		}, NObject.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NObject(handle, false);
			}
		});
		// Links the listener classes to their native callback types and the callback objects that
		// serve them.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference valueRef) {
				return NObjectCallbackTypeOf(valueRef);
			}
		}, ChangeListener.class, stateChangedCallback);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference valueRef) {
				return NObjectPropertyChangedCallbackTypeOf(valueRef);
			}
		}, PropertyChangeListener.class, propertyChangedCallback);
	}

	/**
	 * The reference in valueHandle passes to the wrapper; clearing the local after a successful
	 * wrap keeps the finally block from releasing it, while a failed wrap still reaches unref with
	 * the handle.
	 */
	public static NType nObjectCallbackNativeTypeOf() {
		HNObjectByReference valueRef = new HNObjectByReference();
		NResult.check(NObjectCallbackTypeOf(valueRef));
		HNObject valueHandle = valueRef.getValue();
		try {
			NType value = fromHandle(valueHandle, true, true, NType.class);
			valueHandle = null;
			return value;
		} finally {
			unref(valueHandle);
		}
	}

	public static NType nObjectPropertyChangedCallbackNativeTypeOf() {
		HNObjectByReference valueRef = new HNObjectByReference();
		NResult.check(NObjectPropertyChangedCallbackTypeOf(valueRef));
		HNObject valueHandle = valueRef.getValue();
		try {
			NType value = fromHandle(valueHandle, true, true, NType.class);
			valueHandle = null;
			return value;
		} finally {
			unref(valueHandle);
		}
	}

	/**
	 * Same pattern as nObjectCallbackNativeTypeOf, for the base object type.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference valueRef = new HNObjectByReference();
		NResult.check(NObjectTypeOf(valueRef));
		HNObject valueHandle = valueRef.getValue();
		try {
			NType value = fromHandle(valueHandle, true, true, NType.class);
			valueHandle = null;
			return value;
		} finally {
			unref(valueHandle);
		}
	}

	/**
	 * The caller's reference is handed to the wrapper, and the wrapper is not cached.
	 */
	public static <T extends NObject> T fromHandle(HNObject handle, Class<T> cls) {
		return fromHandle(handle, true, false, cls);
	}

	/**
	 * When object is null, a new wrapper is built through the factory registered for the handle's
	 * native type; otherwise the existing wrapper is reused. The type handle obtained here is
	 * always released in the finally block, even when a lookup, factory or cast fails.
	 */
	private static <T extends NObject> T fromHandleInternal(HNObject handle, boolean ownsHandle, boolean cache, Class<T> cls, T object) {
		if (object == null) {
			PointerByReference typeRef = new PointerByReference();
			NResult.check(NObjectGetType(handle, typeRef));
			Pointer typeHandle = typeRef.getValue();
			try {
				// A null result means nothing is registered for this native type under cls, which
				// is an error.
				NObjectReg typeReg = (NObjectReg) NTypeMap.get(typeHandle, cls);
				if (typeReg == null) {
					throw new IllegalStateException("No types are registered yet for the specified handle type");
				}

				// cls.cast throws ClassCastException if the factory's wrapper is not a cls, for
				// example asking for NBuffer on a handle whose registered wrapper is another
				// class.
				object = cls.cast(typeReg.getFromHandle().fromHandle(handle));
				if (!ownsHandle) {
					// The caller keeps its reference, so one more is taken for the wrapper; the
					// ownership bit set next makes dispose balance it.
					ref(handle);
				}

				((NObject) object).state |= STATE_OWNS_HANDLE;
				if (cache) {
					// Replaces any earlier entry for this pointer, such as one whose wrapper was
					// already garbage-collected so its get() returned null.
					objectMap.put(handle.getPointer(), ((NObject) object).weakThis);
					((NObject) object).state |= STATE_REGISTERED;
				}
			} finally {
				NResult.check(NObjectUnref(typeHandle));
			}
		} else {
			// An existing wrapper is reused, so the extra reference is released
			if (ownsHandle) {
				// The caller handed over a reference, but the reused wrapper already holds its
				// own, so this one would otherwise never be released.
				unref(handle);
			}
		}

		return object;
	}

	/**
	 * A NULL handle yields null. With cache set, the lookup and any creation happen under the
	 * objectMap lock, so two threads cannot create two cached wrappers for one pointer. A cached
	 * wrapper of another class makes cls.cast throw.
	 */
	public static <T extends NObject> T fromHandle(HNObject handle, boolean ownsHandle, boolean cache, Class<T> cls) {
		if (cls == null) {
			throw new NullPointerException("cls");
		}
		if (HNObject.NULL.equals(handle)) {
			return null;
		} else {
			T object = null;
			if (cache) {
				synchronized (objectMap) {
					WeakReference<NObject> objectRef = objectMap.get(handle.getPointer());
					if (objectRef != null) {
						object = cls.cast(objectRef.get());
					}
					return fromHandleInternal(handle, ownsHandle, cache, cls, object);
				}
			} else {
				return fromHandleInternal(handle, ownsHandle, cache, cls, object);
			}
		}
	}

	/**
	 * A null array counts as empty, and null elements are skipped.
	 */
	public static <E extends NObject> void disposeArray(final E[] objects) {
		int objectCount = objects == null ? 0 : objects.length;
		for (int i = 0; i < objectCount; i++) {
			if (objects[i] != null) {
				objects[i].dispose();
			}
		}
	}

	/**
	 * Adds a native reference; a failing status makes NResult.check throw.
	 */
	public static void ref(HNObject hObject) {
		NResult.check(NObjectRef(hObject.getPointer()));
	}

	/**
	 * A NULL handle is skipped rather than passed to native code.
	 */
	public static void unref(HNObject hObject) {
		if (!HNObject.NULL.equals(hObject)) {
			NResult.check(NObjectUnref(hObject.getPointer()));
		}
	}

	public static void unrefElements(Pointer arhObjects, int objectCount) {
		NResult.check(NObjectUnrefElements(arhObjects, objectCount));
	}

	public static void unrefArray(Pointer arhObjects, int objectCount) {
		NResult.check(NObjectUnrefArray(arhObjects, objectCount));
	}

	/**
	 * Returns a Java null, not HNObject.NULL, for a null object; getHandle throws for a disposed
	 * one.
	 */
	public static HNObject toHandle(NObject object) {
		return object == null ? null : object.getHandle();
	}

	/**
	 * NObject instances pass through as they are; any other value is converted with
	 * NValue.fromObject.
	 */
	public static NObject fromObject(Object object) {
		return object == null ? null : object instanceof NObject ? (NObject) object : NValue.fromObject(object);
	}

	/**
	 * NValue wrappers are unwrapped into their Java value; other NObjects are returned unchanged.
	 */
	public static Object toObject(NObject object) {
		return object == null ? null : object instanceof NValue ? ((NValue) object).toObject() : object;
	}

	/**
	 * Rejects a NULL handle. STATE_NATIVE_ALLOCATED is always set, so dispose always checks
	 * whether to release; claimHandle decides whether it actually does.
	 */
	protected NObject(HNObject handle, boolean claimHandle) {
		if (HNObject.NULL.equals(handle)) {
			throw new NullPointerException("handle");
		}
		this.handle = handle;
		state = STATE_NATIVE_ALLOCATED | (claimHandle ? STATE_OWNS_HANDLE : 0);
		weakThis = new WeakReference<NObject>(this);
	}

	boolean isRegistered() {
		return (state & STATE_REGISTERED) == STATE_REGISTERED;
	}

	WeakReference<NObject> getWeakThis() {
		return weakThis;
	}

	/**
	 * Throws if the wrapper already owns its handle, so the ownership bit can never stand for two
	 * references.
	 */
	protected void claimHandle() {
		if ((state & STATE_OWNS_HANDLE) == STATE_OWNS_HANDLE) {
			throw new IllegalStateException("The NObject already owns its handle");
		}
		state |= STATE_OWNS_HANDLE;
	}

	/**
	 * The cache entry is removed only if it still holds this wrapper's weakThis, because another
	 * wrapper may have replaced it for the same pointer. Clearing STATE_NATIVE_ALLOCATED before
	 * the unref makes a repeated dispose a no-op for the handle.
	 */
	@Override
	protected void dispose(boolean disposing) {
		if ((state & STATE_REGISTERED) == STATE_REGISTERED) {
			synchronized (objectMap) {
				state &= ~STATE_REGISTERED;
				if (objectMap.get(handle.getPointer()) == weakThis) {
					objectMap.remove(handle.getPointer());
				}
			}
		}
		if ((state & STATE_NATIVE_ALLOCATED) == STATE_NATIVE_ALLOCATED) {
			state &= ~STATE_NATIVE_ALLOCATED;
			if (!HNObject.NULL.equals(handle)) {
				if ((state & STATE_OWNS_HANDLE) == STATE_OWNS_HANDLE) {
					NResult.check(NObjectUnref(handle.getPointer()));
				}
			}
		}
		weakThis = null;
	}

	/**
	 * The type wrapper is looked up and cached, so repeated calls can return the same NType
	 * object.
	 */
	public final NType getNativeType() {
		HNObjectByReference valueRef = new HNObjectByReference();
		NResult.check(NObjectGetType(getHandle(), valueRef));
		HNObject valueHandle = valueRef.getValue();
		try {
			NType value = fromHandle(valueHandle, true, true, NType.class);
			valueHandle = null;
			return value;
		} finally {
			unref(valueHandle);
		}
	}

	/**
	 * The native clone comes back with a reference owned by the new wrapper; the cloned flag
	 * releases it only if wrapping fails.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		HNObjectByReference objectRef = new HNObjectByReference();
		NResult.check(NObjectClone(getHandle(), objectRef));
		HNObject cloneHandle = objectRef.getValue();
		boolean cloned = false;
		try {
			NObject output = fromHandle(cloneHandle, NObject.class);
			cloned = true;
			return output;
		} finally {
			if (!cloned) {
				unref(cloneHandle);
			}
		}
	}

	public final void reset() {
		NResult.check(NObjectReset(getHandle()));
	}

	/**
	 * The name becomes a native string that is disposed in the finally block. The returned value
	 * is wrapped as an uncached NValue, converted to a Java object, then disposed, so the caller
	 * gets only the Java value.
	 */
	public Object getProperty(String name) {
		NStringWrapper nameWrapper = new NStringWrapper(name);
		try {
			HNObjectByReference valueRef = new HNObjectByReference();
			NResult.check(NObjectGetPropertyN(getHandle(), nameWrapper.getHandle(), valueRef));
			HNObject valueHandle = valueRef.getValue();
			try {
				NValue value = fromHandle(valueHandle, NValue.class);
				valueHandle = null;
				try {
					return NValue.toObject(value);
				} finally {
					if (value != null) {
						value.dispose();
					}
				}
			} finally {
				unref(valueHandle);
			}
		} finally {
			nameWrapper.dispose();
		}
	}

	/**
	 * Same flow as getProperty(String), but it converts with toClass; a NULL native value yields
	 * null without calling toClass.
	 */
	public <E> E getProperty(String name, Class<E> cls) {
		NStringWrapper nameWrapper = new NStringWrapper(name);
		try {
			HNObjectByReference valueRef = new HNObjectByReference();
			NResult.check(NObjectGetPropertyN(getHandle(), nameWrapper.getHandle(), valueRef));
			HNObject valueHandle = valueRef.getValue();
			try {
				NValue value = fromHandle(valueHandle, NValue.class);
				valueHandle = null;
				try {
					return value == null ? null : value.toClass(cls);
				} finally {
					if (value != null) {
						value.dispose();
					}
				}
			} finally {
				unref(valueHandle);
			}
		} finally {
			nameWrapper.dispose();
		}
	}

	/**
	 * The temporary NValue is disposed after the native set; a null val reaches native code as a
	 * null handle through toHandle.
	 */
	public void setProperty(String name, Object value) {
		NStringWrapper nameWrapper = new NStringWrapper(name);
		try {
			NValue val = NValue.fromObject(value);
			try {
				NResult.check(NObjectSetPropertyN(getHandle(), nameWrapper.getHandle(), toHandle(val)));
			} finally {
				if (val != null) {
					val.dispose();
				}
			}
		} finally {
			nameWrapper.dispose();
		}
	}

	/**
	 * Builds the temporary value with NValue.fromClass so the native type follows cls rather than
	 * the runtime class of value.
	 */
	public <E> void setProperty(String name, Class<E> cls, E value) {
		NStringWrapper nameWrapper = new NStringWrapper(name);
		try {
			NValue val = NValue.fromClass(cls, value);
			try {
				NResult.check(NObjectSetPropertyN(getHandle(), nameWrapper.getHandle(), toHandle(val)));
			} finally {
				if (val != null) {
					val.dispose();
				}
			}
		} finally {
			nameWrapper.dispose();
		}
	}

	public void resetProperty(String name) {
		NStringWrapper nameWrapper = new NStringWrapper(name);
		try {
			NResult.check(NObjectResetPropertyN(getHandle(), nameWrapper.getHandle()));
		} finally {
			nameWrapper.dispose();
		}
	}

	public final NBuffer save() {
		return save(0);
	}

	/**
	 * The returned NBuffer owns the native buffer the object was serialized into, and the caller
	 * must dispose it.
	 */
	public final NBuffer save(int flags) {
		HNObjectByReference valueRef = new HNObjectByReference();
		NResult.check(NObjectSaveToMemoryN(getHandle(), flags, valueRef));
		HNObject valueHandle = valueRef.getValue();
		try {
			NBuffer value = fromHandle(valueHandle, NBuffer.class);
			valueHandle = null;
			return value;
		} finally {
			unref(valueHandle);
		}
	}

	public final void save(NStream stream) throws IOException {
		save(stream, 0);
	}

	/**
	 * The status goes through checkUnchecked, checkIO and checkAll in turn; the method declares
	 * IOException for that chain.
	 */
	public final void save(NStream stream, int flags) throws IOException {
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NObjectSaveToStream(getHandle(), stream.getHandle(), flags))));
	}

	public final int getSize() {
		return getSize(0);
	}

	/**
	 * The native size is a NativeSize; anything outside 0..Integer.MAX_VALUE, such as 3221225472,
	 * throws ArithmeticException instead of being truncated to a negative int.
	 */
	public final int getSize(int flags) {
		NativeSizeByReference sizeRef = new NativeSizeByReference();
		NResult.check(NObjectGetSize(getHandle(), flags, sizeRef));
		long size = sizeRef.getValue().longValue();
		if (size < 0 || size > Integer.MAX_VALUE) {
			throw new ArithmeticException();
		}
		return (int) size;
	}

	public final int save(ByteBuffer buffer) {
		return save(buffer, 0);
	}

	/**
	 * The native side is told the buffer holds remaining() bytes. The finally block moves the
	 * position by the reported size even when the check throws; for example, position 10 with 100
	 * bytes written becomes 110.
	 */
	public final int save(ByteBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NativeSizeByReference sizeRef = new NativeSizeByReference();
		try {
			NResult.check(NObjectSaveToMemoryDst(getHandle(), buffer, new NativeSize(buffer.remaining()), flags, sizeRef));
			return sizeRef.getValue().intValue();
		} finally {
			((Buffer) buffer).position(buffer.position() + sizeRef.getValue().intValue());
		}
	}

	public final int save(NBuffer buffer) {
		return save(buffer, 0);
	}

	/**
	 * Returns the number of bytes written; no position is adjusted on the NBuffer here.
	 */
	public final int save(NBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NativeSizeByReference sizeRef = new NativeSizeByReference();
		NResult.check(NObjectSaveToMemoryDstN(getHandle(), buffer.getHandle(), flags, sizeRef));
		return sizeRef.getValue().intValue();
	}

	/**
	 * A null bag is rejected before any native call.
	 */
	public void captureProperties(NPropertyBag properties) {
		if (properties == null) {
			throw new NullPointerException("properties");
		}
		NResult.check(NObjectCaptureProperties(getHandle(), properties.getHandle()));
	}

	/**
	 * The parameters are packed into a native ObjectArray whose length is passed with it. The
	 * result is converted to a Java object, and each temporary is disposed in reverse order of
	 * creation.
	 */
	public Object invoke(String name, Object[] parameters) {
		NStringWrapper nameWrapper = new NStringWrapper(name);
		try {
			ObjectArray paramsArray = new ObjectArray(parameters);
			try {
				HNObjectByReference resultRef = new HNObjectByReference();
				NResult.check(NObjectInvokeN(getHandle(), nameWrapper.getHandle(), paramsArray, paramsArray.length(),
						resultRef));
				HNObject resultHandle = resultRef.getValue();
				try {
					NValue nativeResult = fromHandle(resultHandle, NValue.class);
					resultHandle = null;
					try {
						return NValue.toObject(nativeResult);
					} finally {
						if (nativeResult != null) {
							nativeResult.dispose();
						}
					}
				} finally {
					unref(resultHandle);
				}
			} finally {
				paramsArray.dispose();
			}
		} finally {
			nameWrapper.dispose();
		}
	}

	/**
	 * Same result handling as the array form, with the arguments passed as a property bag handle.
	 */
	public Object invoke(String name, NPropertyBag parameters) {
		if (parameters == null) {
			throw new NullPointerException("parameters");
		}
		NStringWrapper nameWrapper = new NStringWrapper(name);
		try {
			HNObjectByReference resultRef = new HNObjectByReference();
			NResult.check(NObjectInvokeWithPropertyBagN(getHandle(), nameWrapper.getHandle(), parameters.getHandle(), resultRef));
			HNObject resultHandle = resultRef.getValue();
			try {
				NValue nativeResult = fromHandle(resultHandle, NValue.class);
				resultHandle = null;
				try {
					return NValue.toObject(nativeResult);
				} finally {
					if (nativeResult != null) {
						nativeResult.dispose();
					}
				}
			} finally {
				unref(resultHandle);
			}
		} finally {
			nameWrapper.dispose();
		}
	}

	/**
	 * Same as the other invoke forms, with the arguments passed as one native string that is
	 * disposed afterwards.
	 */
	public Object invoke(String name, String parameters) {
		NStringWrapper nameWrapper = new NStringWrapper(name);
		try {
			NStringWrapper paramsWrapper = new NStringWrapper(parameters);
			try {
				HNObjectByReference resultRef = new HNObjectByReference();
				NResult.check(NObjectInvokeWithStringN(getHandle(), nameWrapper.getHandle(), paramsWrapper.getHandle(), resultRef));
				HNObject resultHandle = resultRef.getValue();
				try {
					NValue nativeResult = fromHandle(resultHandle, NValue.class);
					resultHandle = null;
					try {
						return NValue.toObject(nativeResult);
					} finally {
						if (nativeResult != null) {
							nativeResult.dispose();
						}
					}
				} finally {
					unref(resultHandle);
				}
			} finally {
				paramsWrapper.dispose();
			}
		} finally {
			nameWrapper.dispose();
		}
	}

	/**
	 * The listener is wrapped by NValue.fromListener with this object as target. The temporary
	 * wrapper is disposed after the native call.
	 */
	public void addListener(String name, EventListener listener) {
		NStringWrapper nameWrapper = new NStringWrapper(name);
		try {
			NValue val = NValue.fromListener(listener, this);
			try {
				NResult.check(NObjectAddHandlerN(getHandle(), nameWrapper.getHandle(), toHandle(val)));
			} finally {
				val.dispose();
			}
		} finally {
			nameWrapper.dispose();
		}
	}

	/**
	 * Builds a wrapper from the same listener and target as addListener and passes it to the
	 * native remove call.
	 */
	public void removeListener(String name, EventListener listener) {
		NStringWrapper nameWrapper = new NStringWrapper(name);
		try {
			NValue val = NValue.fromListener(listener, this);
			try {
				NResult.check(NObjectRemoveHandlerN(getHandle(), nameWrapper.getHandle(), toHandle(val)));
			} finally {
				val.dispose();
			}
		} finally {
			nameWrapper.dispose();
		}
	}

	@Override
	public final boolean isDisposed() {
		// A handle field of null also counts as disposed.
		return super.isDisposed() || handle == null;
	}

	/**
	 * check() is inherited and runs before each handle access, so a disposed object fails here
	 * rather than in native code.
	 */
	public final HNObject getHandle() {
		check();
		return handle;
	}

	/**
	 * The owner is wrapped without caching, so each call returns a new wrapper holding its own
	 * reference.
	 */
	public NObject getOwner() {
		HNObjectByReference valueRef = new HNObjectByReference();
		NResult.check(NObjectGetOwnerEx(getHandle(), valueRef));
		HNObject valueHandle = valueRef.getValue();
		try {
			NObject value = fromHandle(valueHandle, true, false, NObject.class);
			valueHandle = null;
			return value;
		} finally {
			unref(valueHandle);
		}
	}

	public int getFlags() {
		IntByReference valueRef = new IntByReference();
		NResult.check(NObjectGetFlags(getHandle(), valueRef));
		return valueRef.getValue();
	}

	public void setFlags(int value) {
		NResult.check(NObjectSetFlags(getHandle(), value));
	}

	/**
	 * The hash comes from the native object, matching equals, which also compares natively; it
	 * throws on a disposed object.
	 */
	@Override
	public int hashCode() {
		IntByReference hashRef = new IntByReference();
		NResult.check(NObjectGetHashCode(getHandle(), hashRef));
		return hashRef.getValue();
	}

	/**
	 * Two different wrappers, for example two uncached wrappers of one handle, are compared by the
	 * native object and not by Java identity.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || !(obj instanceof NObject))  {
			return false;
		}
		final NObject other = (NObject) obj;
		BooleanByReference resultRef = new BooleanByReference();
		NResult.check(NObjectEquals(getHandle(), other.getHandle(), resultRef));
		return resultRef.getValue();
	}

	/**
	 * Null sorts before this object, so the result is 1, and a non-NObject argument is rejected.
	 */
	public final int compareTo(Object obj) {
		if (this == obj) {
			return 0;
		}
		if (obj == null) {
			return 1;
		}
		if (!(obj instanceof NObject)) {
			throw new IllegalArgumentException("obj is not an NObject");
		}
		final NObject other = (NObject) obj;
		IntByReference resultRef = new IntByReference();
		NResult.check(NObjectCompareTo(getHandle(), other.getHandle(), resultRef));
		return resultRef.getValue();
	}

	@Override
	public final String toString() {
		return toString(null);
	}

	/**
	 * A NULL handle falls back to Object.toString. Otherwise the native string is converted and
	 * freed in a finally block, and a null format is passed wrapped like any other string.
	 */
	public final String toString(String format) {
		if (HNObject.NULL.equals(handle)) {
			return super.toString();
		} else {
			NStringWrapper formatWrapper = new NStringWrapper(format);
			try {
				HNStringByReference valueRef = new HNStringByReference();
				NResult.check(NObjectToStringN(getHandle(), formatWrapper.getHandle(), valueRef));
				HNString valueHandle = valueRef.getValue();
				try {
					return NTypes.toString(valueHandle);
				} finally {
					NTypes.free(valueHandle);
				}
			} finally {
				formatWrapper.dispose();
			}
		}
	}

	/**
	 * The callback handle ties propertyChangedCallback to this object and listener; the local
	 * handle is freed after the native call whether registration succeeded or not.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		HNCallback hPropertyChangedCallback = NTypes.createCallback(propertyChangedCallback, this, listener);
		try {
			NResult.check(NObjectAddPropertyChanged(getHandle(), hPropertyChangedCallback));
		} finally {
			NTypes.free(hPropertyChangedCallback);
		}
	}

	/**
	 * Builds a callback from the same function, target and listener as addPropertyChangeListener
	 * and passes it to the native remove call.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		HNCallback hPropertyChangedCallback = NTypes.createCallback(propertyChangedCallback, this, listener);
		try {
			NResult.check(NObjectRemovePropertyChanged(getHandle(), hPropertyChangedCallback));
		} finally {
			NTypes.free(hPropertyChangedCallback);
		}
	}

	/**
	 * Its empty body still triggers class initialization when called, which runs the static block
	 * that binds natives and registers types.
	 */
	static void ensureRegistered() {
	}

	/**
	 * Each native method below returns a status code that callers pass through NResult.
	 */
	private static native int NObjectAddHandlerN(HNObject handle, HNString name, HNObject handler);

	private static native int NObjectAddPropertyChanged(HNObject handle, HNCallback callback);

	private static native int NObjectCallbackTypeOf(HNObjectByReference valueRef);

	private static native int NObjectCaptureProperties(HNObject handle, HNObject properties);

	private static native int NObjectClone(HNObject handle, HNObjectByReference objectRef);

	private static native int NObjectCompareTo(HNObject handle, HNObject other, IntByReference resultRef);

	private static native int NObjectCopyProperties(HNObject dstHandle, HNObject srcHandle);

	private static native int NObjectEquals(HNObject handle, HNObject other, BooleanByReference resultRef);

	private static native int NObjectGetFlags(HNObject handle, IntByReference valueRef);

	private static native int NObjectGetHashCode(HNObject handle, IntByReference valueRef);

	private static native int NObjectGetOwnerEx(HNObject handle, HNObjectByReference valueRef);

	private static native int NObjectGetPropertyN(HNObject handle, HNString name, HNObjectByReference valueRef);

	private static native int NObjectGetSize(HNObject handle, int flags, NativeSizeByReference sizeRef);

	private static native int NObjectGetSizeMany(NObjectArray<NObject> array, int count, int flags, NativeSizeByReference sizeRef);

	private static native int NObjectGetType(HNObject handle, HNObjectByReference typeRef);

	/**
	 * This overload returns the type as a raw pointer; fromHandleInternal uses it and releases it
	 * with NObjectUnref.
	 */
	private static native int NObjectGetType(HNObject handle, PointerByReference typeRef);

	private static native int NObjectInvokeN(HNObject handle, HNString name, ObjectArray parameters, int count, HNObjectByReference resultRef);

	private static native int NObjectInvokeWithPropertyBagN(HNObject handle, HNString name, HNObject parameters, HNObjectByReference resultRef);

	private static native int NObjectInvokeWithStringN(HNObject handle, HNString name, HNString parameters, HNObjectByReference resultRef);

	private static native int NObjectPropertyChangedCallbackTypeOf(HNObjectByReference valueRef);

	private static native int NObjectRef(Pointer handle);

	private static native int NObjectRemoveHandlerN(HNObject handle, HNString name, HNObject handler);

	private static native int NObjectRemovePropertyChanged(HNObject handle, HNCallback callback);

	private static native int NObjectReset(HNObject handle);

	private static native int NObjectResetPropertyN(HNObject handle, HNString name);

	private static native int NObjectSaveManyToMemoryDst(NObjectArray<NObject> array, int count, ByteBuffer buffer, NativeSize bufferSize, int flags, NativeSizeByReference sizeRef);

	private static native int NObjectSaveManyToMemoryDstN(NObjectArray<NObject> array, int count, HNObject buffer, int flags, NativeSizeByReference sizeRef);

	private static native int NObjectSaveManyToMemoryN(NObjectArray<NObject> array, int count, int flags, HNObjectByReference valueRef);

	private static native int NObjectSaveManyToStream(NObjectArray<NObject> array, int count, HNObject stream, int flags);

	private static native int NObjectSaveToMemoryDst(HNObject handle, ByteBuffer buffer, NativeSize bufferSize, int flags, NativeSizeByReference sizeRef);

	private static native int NObjectSaveToMemoryDstN(HNObject handle, HNObject buffer, int flags, NativeSizeByReference sizeRef);

	private static native int NObjectSaveToMemoryN(HNObject handle, int flags, HNObjectByReference valueRef);

	private static native int NObjectSaveToStream(HNObject handle, HNObject stream, int flags);

	private static native int NObjectSetFlags(HNObject handle, int flags);

	private static native int NObjectSetPropertyN(HNObject handle, HNString name, HNObject value);

	private static native int NObjectToStringN(HNObject handle, HNString format, HNStringByReference valueRef);

	private static native int NObjectTypeOf(HNObjectByReference valueRef);

	private static native int NObjectUnref(Pointer handle);

	private static native int NObjectUnrefArray(Pointer array, int count);

	private static native int NObjectUnrefElements(Pointer elements, int count);

	public static <E extends NObject> NBuffer saveMany(E[] objects) {
		return saveMany(objects, 0);
	}

	/**
	 * The objects are packed into a native array that is disposed in the finally block; the
	 * resulting NBuffer passes to the caller as in save(int).
	 */
	public static <E extends NObject> NBuffer saveMany(E[] objects, int flags) {
		NObjectArray<NObject> array = new NObjectArray<NObject>(NObject.class, objects);
		try {
			HNObjectByReference valueRef = new HNObjectByReference();
			NResult.check(NObjectSaveManyToMemoryN(array, array.length(), flags, valueRef));
			HNObject valueHandle = valueRef.getValue();
			try {
				NBuffer value = NObject.fromHandle(valueHandle, NBuffer.class);
				valueHandle = null;
				return value;
			} finally {
				NObject.unref(valueHandle);
			}
		} finally {
			array.dispose();
		}
	}

	public static <E extends NObject> void saveMany(E[] objects, NStream stream) throws IOException {
		saveMany(objects, stream, 0);
	}

	/**
	 * Same NResult check chain as save(NStream, int), over the packed array.
	 */
	public static <E extends NObject> void saveMany(E[] objects, NStream stream, int flags) throws IOException {
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		NObjectArray<NObject> array = new NObjectArray<NObject>(NObject.class, objects);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NObjectSaveManyToStream(array, array.length(), stream.getHandle(), flags))));
		} finally {
			array.dispose();
		}
	}

	public static <E extends NObject> int getSizeMany(E[] objects) {
		return getSizeMany(objects, 0);
	}

	/**
	 * Same range check as getSize: totals above Integer.MAX_VALUE throw ArithmeticException.
	 */
	public static <E extends NObject> int getSizeMany(E[] objects, int flags) {
		NObjectArray<NObject> array = new NObjectArray<NObject>(NObject.class, objects);
		try {
			NativeSizeByReference sizeRef = new NativeSizeByReference();
			NResult.check(NObjectGetSizeMany(array, array.length(), flags, sizeRef));
			long size = sizeRef.getValue().longValue();
			if (size < 0 || size > Integer.MAX_VALUE) {
				throw new ArithmeticException();
			}
			return (int) size;
		} finally {
			array.dispose();
		}
	}

	public static <E extends NObject> int saveMany(E[] objects, ByteBuffer buffer) {
		return saveMany(objects, buffer, 0);
	}

	/**
	 * Unlike save(ByteBuffer, int), the position moves only after the native call succeeds.
	 */
	public static <E extends NObject> int saveMany(E[] objects, ByteBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NObjectArray<NObject> array = new NObjectArray<NObject>(NObject.class, objects);
		try {
			NativeSizeByReference sizeRef = new NativeSizeByReference();
			NResult.check(NObjectSaveManyToMemoryDst(array, array.length(), buffer, new NativeSize(buffer.remaining()), flags, sizeRef));
			int size = sizeRef.getValue().intValue();
			((Buffer) buffer).position(buffer.position() + size);
			return size;
		} finally {
			array.dispose();
		}
	}

	public static <E extends NObject> int saveMany(E[] objects, NBuffer buffer) {
		return saveMany(objects, buffer, 0);
	}

	/**
	 * Returns the bytes written; the NBuffer's own state is left to the native call.
	 */
	public static <E extends NObject> int saveMany(E[] objects, NBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NObjectArray<NObject> array = new NObjectArray<NObject>(NObject.class, objects);
		try {
			NativeSizeByReference sizeRef = new NativeSizeByReference();
			NResult.check(NObjectSaveManyToMemoryDstN(array, array.length(), buffer.getHandle(), flags, sizeRef));
			return sizeRef.getValue().intValue();
		} finally {
			array.dispose();
		}
	}

	/**
	 * Null arguments throw IllegalArgumentException; the native call takes the destination handle
	 * first, then the source.
	 */
	public static void copyProperties(NObject srcObj, NObject dstObj) {
		if (srcObj == null) {
			throw new IllegalArgumentException("srcObj");
		}
		if (dstObj == null) {
			throw new IllegalArgumentException("dstObj");
		}
		NResult.check(NObjectCopyProperties(dstObj.getHandle(), srcObj.getHandle()));
	}
}
