/*
 * Keeps a process-wide, two-way registry between native type handles and Java classes, guarded by
 * typeMapLock. The public add overloads wrap a native-type source and a class in a registration
 * record and store it keyed by the handle's pointer and, for a class not yet registered, by the
 * class. Lookups by handle fall back along the native base-type chain, and lookups by class walk
 * up the Java superclass chain. Both lookups first call warmUp, which reflectively invokes a
 * class's static nativeTypeOf methods so that any registration triggered by initializing that
 * class happens before the map is read.
 */
package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NStructure;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.EnumSet;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

@SuppressWarnings({"ThrowFromFinallyBlock", "UnusedDeclaration"})
public final class NTypeMap {

	// Classes already passed to warmUp, so the reflective scan runs at most once per class, even
	// when it found nothing to call.
	private static final HashSet<Class<?>> warmedUpClasses = new HashSet<Class<?>>();
	// Guards typeMap and reverseTypeMap as one unit; the Hashtables' own locking would not cover
	// the containsKey-then-put steps in add.
	private static final Object typeMapLock = new Object();
	// Native type handle pointer to its registration; add rejects a second record for the same
	// pointer.
	private static final Hashtable<Pointer, NTypeReg> typeMap = new Hashtable<Pointer, NTypeReg>();
	// Java class to the first registration added for it; later registrations of the same class are
	// reachable only through typeMap.
	private static final Hashtable<Class<?>, NTypeReg> reverseTypeMap = new Hashtable<Class<?>, NTypeReg>();

	// True for ordinary classes, enums included, but not for arrays, interfaces or primitives;
	// warmUp scans only these.
	private static boolean isN(Class<?> cls) {
		return !cls.isArray() && !cls.isInterface() && !cls.isPrimitive();
	}

	// A primitive or ordinary class is simple unless it is an NObject, NEnum or EventListener type
	// or declares type parameters; e.g. int.class qualifies, a generic class does not.
	static boolean isSimple(Class<?> cls) {
		return (cls.isPrimitive() || isN(cls))
				&& !NObject.class.isAssignableFrom(cls)
				&& !NEnum.class.isAssignableFrom(cls)
				&& !EventListener.class.isAssignableFrom(cls)
				&& cls.getTypeParameters().length == 0;
	}

	// Same test for a native type descriptor: not an enum, object or callback type.
	static boolean isSimple(NType value) {
		return !value.isEnum() && !value.isObject() && !value.isCallback();
	}

	// Calls a public static no-argument nativeTypeOf returning NType, then every other such method
	// whose name ends in NativeTypeOf; reflection failures are swallowed, so a class without these
	// methods is simply marked as seen.
	private static void warmUp(Class<?> cls) {
		Method method = null;
		// Only check-and-mark runs under this lock; the invocations below run outside it, after
		// the class is marked, so a nested warmUp of the same class returns at once.
		synchronized (warmedUpClasses) {
			if (warmedUpClasses.add(cls) && isN(cls)) {
				try {
					method = cls.getDeclaredMethod("nativeTypeOf");
					if (!Modifier.isStatic(method.getModifiers()) || !Modifier.isPublic(method.getModifiers())
							|| !method.getReturnType().equals(NType.class) || method.getParameterTypes().length != 0) {
						// A nativeTypeOf with the wrong modifiers, return type or parameters is
						// treated as absent.
						method = null;
					}
				} catch (NoSuchMethodException ignored) {
				} catch (SecurityException ignored) {}
			}
		}
		if (method != null) {
			try {
				method.invoke(null);
				// The lowercase nativeTypeOf does not match the NativeTypeOf suffix test, so it is
				// not invoked a second time here.
				for (Method declaredMethod : cls.getDeclaredMethods()) {
					if (Modifier.isStatic(declaredMethod.getModifiers()) && Modifier.isPublic(declaredMethod.getModifiers())
							&& declaredMethod.getReturnType().equals(NType.class) && declaredMethod.getParameterTypes().length == 0
							&& declaredMethod.getName().endsWith("NativeTypeOf")) {
						declaredMethod.invoke(null);
					}
				}
			} catch (SecurityException ignored) {
			} catch (IllegalAccessException ignored) {
			} catch (IllegalArgumentException ignored) {
			} catch (InvocationTargetException ignored) {}
		}
	}

	// Called with typeMapLock held. On a miss it asks the native library for the base type and
	// resolves that through get, so a derived native type without its own record maps to the
	// nearest registered ancestor; the recursive get re-enters the same monitor, which Java
	// allows.
	private static NTypeReg getInternal(Pointer hType) {
		NTypeReg value = typeMap.get(hType);
		if (value == null) {
			final PointerByReference rhBaseType = new PointerByReference();
			{
				int result = NTypeGetBaseType(hType, rhBaseType);
				NResult.check(result);
			}
			Pointer hBaseType = rhBaseType.getValue();
			// A null base type means the hierarchy's root was reached without a match.
			if (hBaseType == Pointer.NULL) {
				return null;
			}
			// The base-type reference is released in finally, so it does not outlive the lookup
			// even if that throws.
			try {
				value = get(hBaseType, null);
			} finally {
				int result = NObjectUnref(hBaseType);
				NResult.check(result);
			}
		}
		return value;
	}

	// Records whose handle equals HNObject.NULL are dropped silently. Related classes are warmed
	// up after the lock is released, so their own registrations can take it.
	private static void add(NTypeReg typeReg, Class<?>... relatedClasses) {
		if (HNObject.NULL.equals(typeReg.getTypeHandle())) {
			return;
		}
		NObject.ensureRegistered();
		synchronized (typeMapLock) {
			// A duplicate native handle is an error rather than an overwrite.
			if (typeMap.containsKey(typeReg.getTypeHandle().getPointer())) {
				throw new IllegalStateException("Type map already has the specified hNativeType as a key");
			}
			typeMap.put(typeReg.getTypeHandle().getPointer(), typeReg);
			if (!reverseTypeMap.containsKey(typeReg.getCls())) {
				reverseTypeMap.put(typeReg.getCls(), typeReg);
			}
		}
		// relatedClasses is null when a caller passes an explicit null array.
		if (relatedClasses != null) {
			for (Class<?> cc : relatedClasses) {
				warmUp(cc);
			}
		}
	}

	// Releases the native reference for each registered handle, then empties both maps under the
	// same lock.
	static void clear() {
		synchronized (typeMapLock) {
			for (Map.Entry<Pointer, NTypeReg> v : typeMap.entrySet()) {
				int result = NObjectUnref(v.getKey());
				NResult.check(result);
			}
			typeMap.clear();
			reverseTypeMap.clear();
		}
	}

	// expectedClass, when given, is warmed up first so its registrations exist before the handle
	// is looked up.
	static NTypeReg get(Pointer hType, Class<?> expectedClass) {
		NObject.ensureRegistered();
		if (expectedClass != null) {
			warmUp(expectedClass);
		}
		synchronized (typeMapLock) {
			return getInternal(hType);
		}
	}

	// A subclass of a registered class X resolves to X's record; an enum matches only its exact
	// class. Returns null once the superclass chain ends without a match.
	static NTypeReg get(Class<?> cls) {
		NObject.ensureRegistered();
		warmUp(cls);
		synchronized (typeMapLock) {
			do {
				NTypeReg value = reverseTypeMap.get(cls);
				if (value == null) {
					if (cls.isEnum()) {
						cls = null;
					} else {
						cls = cls.getSuperclass();
					}
				} else {
					return value;
				}
			} while (cls != null);
			return null;
		}
	}

	// A missing or wrongly shaped get(int) is an IllegalArgumentException.
	public static <E extends Enum<E> & NEnum> Method getEnumGetMethod(Class<E> cls) {
		try {
			Method method = cls.getMethod("get", int.class);
			if (!Modifier.isStatic(method.getModifiers()) || !Modifier.isPublic(method.getModifiers())
					|| !cls.equals(method.getReturnType())) {
				throw new IllegalArgumentException("cls does not have public static get method returning cls");
			}
			return method;
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("cls does not have get method");
		}
	}

	// Unlike the get lookup, a missing getSet(int) yields null, while a getSet of the wrong shape
	// still throws.
	public static <E extends Enum<E> & NEnum> Method getEnumGetSetMethod(Class<E> cls) {
		try {
			Method method = cls.getMethod("getSet", int.class);
			if (!Modifier.isStatic(method.getModifiers()) || !Modifier.isPublic(method.getModifiers())
					|| !method.getReturnType().equals(EnumSet.class)) {
				throw new IllegalArgumentException("cls does not have public static getSet method returning EnumSet");
			}
			return method;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	// This and the next three helpers look up the public constructor taking the matching primitive
	// and throw IllegalArgumentException when it is missing.
	public static <E extends NByteType> Constructor<E> getByteTypeConstructor(Class<E> cls) {
		try {
			Constructor<E> constructor = cls.getConstructor(byte.class);
			if (!Modifier.isPublic(constructor.getModifiers())) {
				throw new IllegalArgumentException("cls does not have public constructor with byte");
			}
			return constructor;
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("cls does not have get method");
		}
	}

	public static <E extends NShortType> Constructor<E> getShortTypeConstructor(Class<E> cls) {
		try {
			Constructor<E> constructor = cls.getConstructor(short.class);
			if (!Modifier.isPublic(constructor.getModifiers())) {
				throw new IllegalArgumentException("cls does not have public constructor with short");
			}
			return constructor;
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("cls does not have get method");
		}
	}

	public static <E extends NIntType> Constructor<E> getIntTypeConstructor(Class<E> cls) {
		try {
			Constructor<E> constructor = cls.getConstructor(int.class);
			if (!Modifier.isPublic(constructor.getModifiers())) {
				throw new IllegalArgumentException("cls does not have public constructor with int");
			}
			return constructor;
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("cls does not have get method");
		}
	}

	public static <E extends NLongType> Constructor<E> getLongTypeConstructor(Class<E> cls) {
		try {
			Constructor<E> constructor = cls.getConstructor(long.class);
			if (!Modifier.isPublic(constructor.getModifiers())) {
				throw new IllegalArgumentException("cls does not have public constructor with long");
			}
			return constructor;
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("cls does not have get method");
		}
	}

	// Optional like getSet: null when there is no dispose(Pointer), an exception when one exists
	// with the wrong shape.
	public static <S extends NStructure<?>> Method getStructureDisposeMethod(Class<S> cls) {
		try {
			Method method = cls.getMethod("dispose", Pointer.class);
			if (!Modifier.isStatic(method.getModifiers()) || !Modifier.isPublic(method.getModifiers())
					|| !method.getReturnType().equals(void.class)) {
				throw new IllegalArgumentException("cls does not have public static void dispose method");
			}
			return method;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	// Each public registration entry point builds the matching record type and hands it to the
	// private add.
	public static void add(NCore.NativeTypeOf nativeTypeOf, Class<?> cls, Class<?>... relatedClasses) {
		add(new NTypeReg(nativeTypeOf, cls), relatedClasses);
	}

	public static <E extends Enum<E> & NEnum> void addEnum(NCore.NativeTypeOf nativeTypeOf, Class<E> cls,
			Class<?>... relatedClasses) {
		add(new NEnumReg(nativeTypeOf, cls), relatedClasses);
	}

	public static <E extends NByteType> void addByteType(NCore.NativeTypeOf nativeTypeOf, Class<E> cls,
			Class<?>... relatedClasses) {
		add(new NByteTypeReg(nativeTypeOf, cls), relatedClasses);
	}

	public static <E extends NShortType> void addShortType(NCore.NativeTypeOf nativeTypeOf, Class<E> cls,
			Class<?>... relatedClasses) {
		add(new NShortTypeReg(nativeTypeOf, cls), relatedClasses);
	}

	public static <E extends NIntType> void addIntType(NCore.NativeTypeOf nativeTypeOf, Class<E> cls,
			Class<?>... relatedClasses) {
		add(new NIntTypeReg(nativeTypeOf, cls), relatedClasses);
	}

	public static <E extends NLongType> void addLongType(NCore.NativeTypeOf nativeTypeOf, Class<E> cls,
			Class<?>... relatedClasses) {
		add(new NLongTypeReg(nativeTypeOf, cls), relatedClasses);
	}

	public static <E> void addStructure(NCore.NativeTypeOf nativeTypeOf, Class<E> cls, Class<? extends NStructure<E>> dataClass,
			Class<?>... relatedClasses) {
		add(new NStructureReg(nativeTypeOf, cls, dataClass), relatedClasses);
	}

	public static void add(NCore.NativeTypeOf nativeTypeOf, Class<?> cls, NObject.FromHandle fromHandle, Class<?>... relatedClasses) {
		add(new NObjectReg(nativeTypeOf, cls, fromHandle), relatedClasses);
	}

	public static void add(NCore.NativeTypeOf nativeTypeOf, Class<?> cls, NCallback callback, Class<?>... relatedClasses) {
		add(new NCallbackTypeReg(nativeTypeOf, cls, callback), relatedClasses);
	}

	// Each native call returns a status code that callers pass to NResult.check.
	private native static int NObjectUnref(Pointer hObject);

	private native static int NTypeGetBaseType(Pointer hType, PointerByReference rhBaseType);

	static {
		// JNA direct mapping binds this class's native static methods to functions of the same
		// name in NCore.NATIVE_LIBRARY.
		Native.register(NTypeMap.class, NCore.NATIVE_LIBRARY);
	}
}
