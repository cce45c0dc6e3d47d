/*
 * Wraps a native type descriptor in an NObject and exposes it to Java through JNA direct-mapped
 * functions, which the static initializer binds to the library. Every query follows the same path:
 * wrap any Java strings as native strings, call a native function that writes its result into a
 * by-reference holder, check the returned status, convert the handle or value into a Java object,
 * and release each temporary in nested finally blocks, innermost first. Static helpers translate
 * between Java classes and native types in both directions. Eight read-only collections, created
 * once per instance, list the type's declared members through the same native handle.
 */
package com.pelnenor.lang;

import com.pelnenor.io.NBuffer;
import com.pelnenor.io.NStream;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ObjectArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.reflect.NConstantInfo;
import com.pelnenor.lang.reflect.NEnumConstantInfo;
import com.pelnenor.lang.reflect.NEventInfo;
import com.pelnenor.lang.reflect.NMethodInfo;
import com.pelnenor.lang.reflect.NObjectPartInfo;
import com.pelnenor.lang.reflect.NPropertyInfo;
import com.pelnenor.util.NObjectReadOnlyCollection;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.lang.reflect.Array;
import java.util.Date;
import java.util.EnumSet;
import java.util.EventListener;
import java.util.UUID;

/**
 * Final subclass of NObject that keeps no type data of its own: every query except the collection
 * getters calls into native code again on each use, working on the inherited handle.
 */
public final class NType extends NObject {

	static {
		// JNA direct mapping binds each private static native method at the bottom of this class
		// to the library named by NCore.NATIVE_LIBRARY; running it in the static initializer
		// ensures it happens before any of them can be called.
		Native.register(NType.class, NCore.NATIVE_LIBRARY);
		// Registers NType with NTypeMap in three parts: a callback that reports NType's own native
		// type through NTypeTypeOf, a factory that builds an NType around a raw handle, and the
		// list of classes passed after the factory in the same registration.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference value) {
				return NTypeTypeOf(value);
			}
		}, NType.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// The registered factory passes false as claimHandle, whereas the wrapping calls
				// in the methods below go through fromHandle with their own flags.
				return new NType(handle, false);
			}
		},
		NTypes.class,
		NTypeCode.class,
		NModule.class,
		NBuffer.class,
		NStream.class,
		NValue.class,
		NObjectPart.class);
	}

	/**
	 * Delegates with mustExist false; the native lookup decides what a missing name yields.
	 */
	public static NType getType(String name) {
		return getType(name, false);
	}

	/**
	 * Looks a type up by name in the native registry. The name is wrapped as a native string and
	 * disposed in the outer finally whatever happens, and mustExist is passed straight to
	 * NTypeGetTypeWithNameN.
	 */
	public static NType getType(String name, boolean mustExist) {
		NStringWrapper n = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NTypeGetTypeWithNameN(n.getHandle(), mustExist, rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				// Ownership of the returned handle moves to the wrapper. Clearing hValue right
				// after means the finally block's unref receives null on success, so it releases
				// the raw handle only when fromHandle throws. Every handle getter in this class
				// repeats this hand-off.
				NType value = fromHandle(hValue, true, true, NType.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			n.dispose();
		}
	}

	/**
	 * Passes an empty attribute set rather than null, because the two-argument overload rejects
	 * null.
	 */
	public static Object createInstance(String name) {
		return createInstance(name, EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * Creates an instance of the named type and returns it as a plain Java object. The native
	 * result arrives as an NValue handle, is converted by NValue.toObject, and the NValue is then
	 * disposed.
	 */
	public static Object createInstance(String name, EnumSet<NAttribute> attributes) {
		NStringWrapper n = new NStringWrapper(name);
		try {
			// The null check sits inside the try, so the name wrapper allocated just above is
			// still disposed when the NullPointerException is thrown.
			if (attributes == null) {
				throw new NullPointerException("attributes");
			}
			HNObjectByReference rhValue = new HNObjectByReference();
			// NTypes.getValue folds the EnumSet into the int flag word that the native function
			// takes.
			NResult.check(NTypeCreateInstanceWithNameN(n.getHandle(), NTypes.getValue(attributes), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NValue v = fromHandle(hValue, NValue.class);
				hValue = null;
				try {
					// Only the converted Java object leaves the method; the intermediate NValue is
					// disposed in finally whether or not the conversion succeeds.
					return NValue.toObject(v);
				} finally {
					v.dispose();
				}
			} finally {
				unref(hValue);
			}
		} finally {
			n.dispose();
		}
	}

	/**
	 * Returns the native type object that describes NType itself. It uses the same NTypeTypeOf
	 * function that the static initializer registers with NTypeMap.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Maps a Java class to a native type, and a null class gives null. With deepMap, Object and
	 * any array class map to the generic value or array type before any other check. Otherwise
	 * simple classes are matched one by one in both primitive and boxed form, and other classes
	 * are looked up in NTypeMap. For example, int.class or Integer.class gives the Int32 type.
	 * int[].class with deepMap gives the array type. An unregistered class gives the generic value
	 * type with deepMap, or null without it.
	 */
	public static NType toNativeType(Class<?> value, EnumSet<NAttribute> attributes, boolean deepMap) {
		NType type = null;
		if (value == null) {
			return type;
		}
		// Arrays are caught here by isArray, so with deepMap int[] and String[] both yield
		// NArray's type and never reach the element mapping.
		if (deepMap && (value == Object.class || value.isArray())) {
			type = value.isArray() ? NArray.nativeTypeOf() : NValue.nativeTypeOf();
		} else {
			// Each matching branch returns at once, skipping both the NTypeMap lookup and the
			// deepMap fallback. A simple class that no branch names falls through to the lookup
			// below.
			if (NTypeMap.isSimple(value)) {
				if (value == Byte.TYPE || value == Byte.class) {
					return NTypes.nInt8NativeTypeOf();
				} else if (value == Short.TYPE || value == Short.class) {
					return NTypes.nInt16NativeTypeOf();
				} else if (value == Integer.TYPE || value == Integer.class) {
					return NTypes.nInt32NativeTypeOf();
				} else if (value == Long.TYPE || value == Long.class) {
					return NTypes.nInt64NativeTypeOf();
				} else if (value == Float.TYPE || value == Float.class) {
					return NTypes.nSingleNativeTypeOf();
				} else if (value == Double.TYPE || value == Double.class) {
					return NTypes.nDoubleNativeTypeOf();
				} else if (value == Boolean.TYPE || value == Boolean.class) {
					return NTypes.nBooleanNativeTypeOf();
				} else if (value == Character.TYPE || value == Character.class) {
					return NTypes.nCharNativeTypeOf();
				} else if (value == String.class) {
					return NTypes.nStringNativeTypeOf();
				} else if (value == NativeSize.class) {
					return NTypes.nSSizeTypeNativeTypeOf();
				} else if (value == Pointer.class) {
					return NTypes.nPointerNativeTypeOf();
				} else if (value == Date.class) {
					return NTypes.nDateTimeNativeTypeOf();
				} else if (value == UUID.class) {
					return NTypes.nGuidNativeTypeOf();
				} else if (value == NRational.class) {
					return NRational.nativeTypeOf();
				} else if (value == NComplex.class) {
					return NComplex.nativeTypeOf();
				}
			}
			// A registered class comes back as a type wrapped around the handle stored in its
			// registration.
			NTypeReg typeReg = NTypeMap.get(value);
			if (typeReg != null) {
				type = fromHandle(typeReg.getTypeHandle(), false, true, NType.class);
			} else if (deepMap) {
				type = NValue.nativeTypeOf();
			}
		}
		return type;
	}

	/**
	 * Maps a native type back to a Java class, the reverse direction of toNativeType. A null
	 * attributes set acts as an empty one. NULLABLE selects boxed classes, SIGN_NEUTRAL keeps
	 * unsigned codes at their own width instead of widening them, and ARRAY turns the final class
	 * into the matching array class. getTypeCode is a native call and runs a second time when
	 * deepMap is set and the first code is neither OBJECT nor ARRAY.
	 */
	public static Class<?> toClass(NType value, EnumSet<NAttribute> attributes, boolean deepMap) {
		Class<?> cls = null;
		if (value == null) {
			return cls;
		}
		// With deepMap, OBJECT and ARRAY codes resolve straight to Object.class. The ARRAY
		// attribute step at the end can still turn that into Object[].class.
		if (deepMap) {
			switch (value.getTypeCode()) {
			case OBJECT:
			case ARRAY:
				cls = Object.class;
				break;
			}
		}
		if (cls == null && NTypeMap.isSimple(value)) {
			boolean isSignNeutral = attributes != null && attributes.contains(NAttribute.SIGN_NEUTRAL);
			boolean isNullable = attributes != null && attributes.contains(NAttribute.NULLABLE);
			switch (value.getTypeCode()) {
			// Unsigned codes widen to the next larger signed Java type so every value fits, unless
			// SIGN_NEUTRAL asks for the same width. BYTE with no attributes gives short.class,
			// with SIGN_NEUTRAL it gives byte.class, and with both SIGN_NEUTRAL and NULLABLE it
			// gives Byte.class.
			case BYTE:
				if (isSignNeutral) {
					if (isNullable) {
						cls = Byte.class;
					} else {
						cls = Byte.TYPE;
					}
				} else {
					if (isNullable) {
						cls = Short.class;
					} else {
						cls = Short.TYPE;
					}
				}
				break;
			case SBYTE:
				if (isNullable) {
					cls = Byte.class;
				} else {
					cls = Byte.TYPE;
				}
				break;
			case UINT_16:
				if (isSignNeutral) {
					if (isNullable) {
						cls = Short.class;
					} else {
						cls = Short.TYPE;
					}
				} else {
					if (isNullable) {
						cls = Integer.class;
					} else {
						cls = Integer.TYPE;
					}
				}
				break;
			case INT_16:
				if (isNullable) {
					cls = Short.class;
				} else {
					cls = Short.TYPE;
				}
				break;
			case UINT_32:
				if (isSignNeutral) {
					if (isNullable) {
						cls = Integer.class;
					} else {
						cls = Integer.TYPE;
					}
				} else {
					if (isNullable) {
						cls = Long.class;
					} else {
						cls = Long.TYPE;
					}
				}
				break;
			case INT_32:
				if (isNullable) {
					cls = Integer.class;
				} else {
					cls = Integer.TYPE;
				}
				break;
			// UINT_64 maps to long whether or not SIGN_NEUTRAL is set, since Java has no wider
			// primitive to widen into.
			case UINT_64:
				if (isNullable) {
					cls = Long.class;
				} else {
					cls = Long.TYPE;
				}
				break;
			case INT_64:
				if (isNullable) {
					cls = Long.class;
				} else {
					cls = Long.TYPE;
				}
				break;
			case SINGLE:
				if (isNullable) {
					cls = Float.class;
				} else {
					cls = Float.TYPE;
				}
				break;
			case DOUBLE:
				if (isNullable) {
					cls = Double.class;
				} else {
					cls = Double.TYPE;
				}
				break;
			case BOOLEAN:
				if (isNullable) {
					cls = Boolean.class;
				} else {
					cls = Boolean.TYPE;
				}
				break;
			// Both size codes map to NativeSize, which has no primitive or boxed variant, so
			// NULLABLE has no effect here. The same holds for POINTER, STRING, DATE_TIME, GUID and
			// the rational and complex codes below.
			case SIZE_TYPE:
				cls = NativeSize.class;
				break;
			case SSIZE_TYPE:
				cls = NativeSize.class;
				break;
			case POINTER:
				cls = Pointer.class;
				break;
			// A RESULT code is carried as an int and boxed to Integer only when NULLABLE is set.
			case RESULT:
				if (isNullable) {
					cls = Integer.class;
				} else {
					cls = Integer.TYPE;
				}
				break;
			// Narrow and wide character codes both map to Java char.
			case ACHAR:
			case WCHAR:
				if (isNullable) {
					cls = Character.class;
				} else {
					cls = Character.TYPE;
				}
				break;
			case STRING:
				cls = String.class;
				break;
			// A TIME_SPAN is exposed as a long count, not as a date or duration object.
			case TIME_SPAN:
				if (isNullable) {
					cls = Long.class;
				} else {
					cls = Long.TYPE;
				}
				break;
			case DATE_TIME:
				cls = Date.class;
				break;
			case GUID:
				cls = UUID.class;
				break;
			// Signed and unsigned rationals share NRational, so the returned class does not show
			// signedness.
			case URATIONAL:
			case RATIONAL:
				cls = NRational.class;
				break;
			case COMPLEX:
				cls = NComplex.class;
				break;
			// Codes not listed above leave cls null and fall through to the registry lookup.
			default:
				break;
			}
		}
		if (cls == null) {
			// This lookup is keyed by the raw pointer of the type's handle. An unregistered type
			// gives Object.class with deepMap and null without it.
			NTypeReg typeReg = NTypeMap.get(value.getHandle().getPointer(), null);
			if (typeReg != null) {
				cls = typeReg.getCls();
			} else {
				if (deepMap) {
					cls = Object.class;
				} else {
					cls = null;
				}
			}
		}
		// Array.newInstance with length 0 serves only to obtain the array class: int.class becomes
		// int[].class and Integer.class becomes Integer[].class. A null cls stays null.
		if (cls != null && attributes != null && attributes.contains(NAttribute.ARRAY)) {
			cls = Array.newInstance(cls, 0).getClass();
		}
		return cls;
	}

	/**
	 * Formats an identifier through the native library using the given format string. Both inputs
	 * are wrapped as native strings. The result string is converted to Java and then freed. Each
	 * release has its own finally, so a failure at any step still frees whatever was already
	 * allocated.
	 */
	public static String identifierToString(String value, String format) {
		NStringWrapper hValue = new NStringWrapper(value);
		try {
			NStringWrapper hFormat = new NStringWrapper(format);
			try {
				HNStringByReference rhResult = new HNStringByReference();
				NResult.check(NTypeIdentifierToStringN(hValue.getHandle(), hFormat.getHandle(), rhResult));
				HNString hResult = rhResult.getValue();
				try {
					return NTypes.toString(hResult);
				} finally {
					NTypes.free(hResult);
				}
			} finally {
				hFormat.dispose();
			}
		} finally {
			hValue.dispose();
		}
	}

	/**
	 * The eight declared-member collections are created once per NType with this instance as
	 * owner, so each getter below returns the same view on every call. Field initializers run
	 * after NObject's constructor has returned, so each collection receives an owner whose
	 * construction by NObject is complete.
	 */
	private final DeclaredEnumConstantCollection declaredEnumConstants = new DeclaredEnumConstantCollection(this);
	private final DeclaredFieldCollection declaredFields = new DeclaredFieldCollection(this);
	private final DeclaredConstantCollection declaredConstants = new DeclaredConstantCollection(this);
	private final DeclaredConstructorCollection declaredConstructors = new DeclaredConstructorCollection(this);
	private final DeclaredMethodCollection declaredMethods = new DeclaredMethodCollection(this);
	private final DeclaredPropertyCollection declaredProperties = new DeclaredPropertyCollection(this);
	private final DeclaredEventCollection declaredEvents = new DeclaredEventCollection(this);
	private final DeclaredPartCollection declaredParts = new DeclaredPartCollection(this);

	/**
	 * Package-private, so code outside the package gets instances only through the public static
	 * methods and the other public methods that return types. claimHandle is passed to NObject
	 * unchanged.
	 */
	NType(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Overridden only to delegate, so equality and hashing are exactly those of NObject, and the
	 * two stay consistent while both keep delegating.
	 */
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Passes an empty attribute set; passing null to the other overload throws.
	 */
	public Object createInstance() {
		return createInstance(EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * Creates an instance of this type. Null attributes throw before any native call is made. The
	 * result comes back as an NValue handle, is unwrapped by NValue.toObject, and the NValue is
	 * disposed before the method returns.
	 */
	public Object createInstance(EnumSet<NAttribute> attributes) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTypeCreateInstance(getHandle(), NTypes.getValue(attributes), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue v = fromHandle(hValue, NValue.class);
			hValue = null;
			try {
				return NValue.toObject(v);
			} finally {
				v.dispose();
			}
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Asks the native side whether this type derives from type. A null argument throws
	 * NullPointerException from type.getHandle() before the native call.
	 */
	public boolean isSubclassOf(NType type) {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsSubclassOf(getHandle(), type.getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Dereferences type directly, as isSubclassOf does, so a null argument throws
	 * NullPointerException before reaching native code.
	 */
	public boolean isAssignableFrom(NType type) {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsAssignableFrom(getHandle(), type.getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Rejects with NullPointerException both a null handle object and one whose pointer is null,
	 * so the native function never receives a null pointer from this method.
	 */
	public boolean isInstanceOfType(HNObject hObject) {
		if (hObject == null || hObject.getPointer() == null) {
			throw new NullPointerException("hObject");
		}

		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsInstanceOfType(getHandle(), hObject, rValue));
		return rValue.getValue();
	}

	/**
	 * Throws IllegalArgumentException for a null object, whereas the handle overload throws
	 * NullPointerException, so callers that catch one exception type will not see the other.
	 */
	public boolean isInstanceOfType(NObject obj) {
		if (obj == null) {
			throw new IllegalArgumentException("object is null");
		}

		return isInstanceOfType(obj.getHandle());
	}

	public NModule getModule() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTypeGetModule(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NModule value = fromHandle(hValue, true, true, NModule.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * The native string is freed in finally even if the conversion throws. rhValue.getValue() is
	 * read twice, but nothing in between changes the holder, so both reads return the same handle.
	 */
	public String getName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NTypeGetNameN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public NType getBaseType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTypeGetBaseType(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * NTypeCode.get maps the native int code to the NTypeCode enum, and toClass switches on this
	 * value.
	 */
	public NTypeCode getTypeCode() {
		IntByReference rValue = new IntByReference();
		NResult.check(NTypeGetTypeCode(getHandle(), rValue));
		return NTypeCode.get(rValue.getValue());
	}

	public NType getRootType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTypeGetRootType(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public NTypeCode getRootTypeCode() {
		IntByReference rValue = new IntByReference();
		NResult.check(NTypeGetRootTypeCode(getHandle(), rValue));
		return NTypeCode.get(rValue.getValue());
	}

	/**
	 * The native size comes back as a NativeSize and is narrowed with intValue, so a size above
	 * Integer.MAX_VALUE does not survive the conversion.
	 */
	public int getValueSize() {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NTypeGetValueSize(getHandle(), rValue));
		return rValue.getValue().intValue();
	}

	/**
	 * Each boolean query from here down to isMemorySerializable has the same shape: one native
	 * call that writes into a BooleanByReference, a status check, then the flag. Nothing is
	 * cached, so every call crosses into native code again.
	 */
	public boolean isBasic() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsBasic(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isPrimitive() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsPrimitive(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isEnum() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsEnum(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isStruct() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsStruct(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isHandle() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsHandle(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isCallback() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsCallback(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isObject() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsObject(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * NAttribute.getSet expands the native flag word into an EnumSet.
	 */
	public EnumSet<NAttribute> getAttributes() {
		IntByReference rValue = new IntByReference();
		NResult.check(NTypeGetAttributes(getHandle(), rValue));
		return NAttribute.getSet(rValue.getValue());
	}

	public boolean isDisposable() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsDisposable(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isPublic() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsPublic(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isStatic() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsStatic(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isSealed() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsSealed(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isAbstract() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsAbstract(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Queries NTypeIsDeprecated.
	 */
	public boolean isDeprecared() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsDeprecated(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Wraps the handle reported by NTypeGetUseInsteadType, with the same ownership hand-off as the
	 * other type getters.
	 */
	public NType getUseInsteadType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTypeGetUseInsteadType(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public boolean isEquatable() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsEquatable(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isComparable() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsComparable(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isParsable() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsParsable(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isSignNeutral() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsSignNeutral(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isFlagsEnum() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsFlagsEnum(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isCloneable() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsCloneable(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isSerializable() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsSerializable(getHandle(), rValue));
		return rValue.getValue();
	}

	public boolean isMemorySerializable() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeIsMemorySerializable(getHandle(), rValue));
		return rValue.getValue();
	}

	public NType getOwnerType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTypeGetOwnerType(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Queries NTypeHasOwnerType, so the flag reports whether this type has an owner type.
	 */
	public boolean isOwnerType() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NTypeHasOwnerType(getHandle(), rValue));
		return rValue.getValue();
	}

	public NType getEnumAlternative() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NTypeGetEnumAlternative(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Reads a named property of obj through this type. obj goes through toHandle, and the native
	 * result arrives as an NValue handle. That NValue is converted with NValue.toObject and then
	 * disposed. A null NValue is passed to toObject as it is and skipped at disposal.
	 */
	public Object getPropertyValue(NObject obj, String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NTypeGetPropertyValueN(getHandle(), toHandle(obj), hName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NValue v = fromHandle(hValue, NValue.class);
				hValue = null;
				try {
					return NValue.toObject(v);
				} finally {
					if (v != null) {
						v.dispose();
					}
				}
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Typed variant of the getter. A null NValue gives null; otherwise NValue.toClass converts the
	 * value to cls, and the unchecked cast relies on that result matching E.
	 */
	public <E> E getPropertyValue(NObject obj, String name, Class<E> cls) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NTypeGetPropertyValueN(getHandle(), toHandle(obj), hName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NValue v = fromHandle(hValue, NValue.class);
				hValue = null;
				try {
					return v == null ? null : (E)v.toClass(cls);
				} finally {
					if (v != null) {
						v.dispose();
					}
				}
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Converts value with NValue.fromObject, which may yield null. toHandle then supplies the
	 * handle passed to the native setter, and a non-null NValue is disposed afterwards.
	 */
	public void setPropertyValue(NObject obj, String name, Object value) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NValue v = NValue.fromObject(value);
			try {
				NResult.check(NTypeSetPropertyValueN(getHandle(), toHandle(obj), hName.getHandle(), toHandle(v)));
			} finally {
				if (v != null) {
					v.dispose();
				}
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Same flow as the untyped setter, except that NValue.fromClass receives cls as well as the
	 * value, so the conversion is driven by the declared class.
	 */
	public <E> void setPropertyValue(NObject obj, String name, Class<E> cls, E value) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NValue v = NValue.fromClass(cls, value);
			try {
				NResult.check(NTypeSetPropertyValueN(getHandle(), toHandle(obj), hName.getHandle(), toHandle(v)));
			} finally {
				if (v != null) {
					v.dispose();
				}
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Only the name is wrapped here; obj goes through toHandle, as in the other property methods.
	 */
	public void resetPropertyValue(NObject obj, String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NResult.check(NTypeResetPropertyValueN(getHandle(), toHandle(obj), hName.getHandle()));
		} finally {
			hName.dispose();
		}
	}

	/**
	 * obj's handle is read directly, so a null obj is rejected before the native call.
	 */
	public void reset(NObject obj) {
		if (obj == null) {
			throw new NullPointerException("obj");
		}
		NResult.check(NTypeReset(getHandle(), obj.getHandle()));
	}

	/**
	 * Both objects are dereferenced directly, so each is checked first and named in the exception
	 * message. The destination comes first in both the Java and the native argument order.
	 */
	public void copyPropertyValues(NObject dstObject, NObject srcObject) {
		if (dstObject == null) {
			throw new NullPointerException("dstObject");
		}
		if (srcObject == null) {
			throw new NullPointerException("srcObject");
		}
		NResult.check(NTypeCopyPropertyValues(getHandle(), dstObject.getHandle(), srcObject.getHandle()));
	}

	/**
	 * Only properties is checked. object goes through toHandle, like the target of the property
	 * accessors.
	 */
	public void capturePropertyValues(NObject object, NPropertyBag properties) {
		if (properties == null) {
			throw new NullPointerException("properties");
		}
		NResult.check(NTypeCapturePropertyValues(getHandle(), toHandle(object), properties.getHandle()));
	}

	/**
	 * Invokes a named method with positional arguments. The Java array is marshalled into an
	 * ObjectArray, and its length() is passed as the count. Releases run innermost first: the
	 * result NValue, then the raw result handle if wrapping failed, then the argument array, then
	 * the name.
	 */
	public Object invokeMethod(NObject object, String name, Object[] parameters) {
		NStringWrapper n = new NStringWrapper(name);
		try {
			ObjectArray p = new ObjectArray(parameters);
			try {
				HNObjectByReference rhResult = new HNObjectByReference();
				NResult.check(NTypeInvokeMethodN(getHandle(), toHandle(object), n.getHandle(), p, p.length(), rhResult));
				HNObject hResult = rhResult.getValue();
				try {
					NValue result = fromHandle(hResult, NValue.class);
					hResult = null;
					try {
						return NValue.toObject(result);
					} finally {
						if (result != null) {
							result.dispose();
						}
					}
				} finally {
					unref(hResult);
				}
			} finally {
				p.dispose();
			}
		} finally {
			n.dispose();
		}
	}

	/**
	 * Named-argument variant that takes its arguments from a property bag. The bag is checked for
	 * null before the name is wrapped, so nothing needs releasing on that path.
	 */
	public Object invokeMethod(NObject object, String name, NPropertyBag parameters) {
		if (parameters == null) {
			throw new NullPointerException("parameters");
		}
		NStringWrapper n = new NStringWrapper(name);
		try {
			HNObjectByReference rhResult = new HNObjectByReference();
			NResult.check(NTypeInvokeMethodWithPropertyBagN(getHandle(), toHandle(object), n.getHandle(), parameters.getHandle(), rhResult));
			HNObject hResult = rhResult.getValue();
			try {
				NValue result = fromHandle(hResult, NValue.class);
				hResult = null;
				try {
					return NValue.toObject(result);
				} finally {
					if (result != null) {
						result.dispose();
					}
				}
			} finally {
				unref(hResult);
			}
		} finally {
			n.dispose();
		}
	}

	/**
	 * Passes all arguments as a single native string, which is wrapped and released the same way
	 * as the method name.
	 */
	public Object invokeMethod(NObject object, String name, String parameters) {
		NStringWrapper n = new NStringWrapper(name);
		try {
			NStringWrapper p = new NStringWrapper(parameters);
			try {
				HNObjectByReference rhResult = new HNObjectByReference();
				NResult.check(NTypeInvokeMethodWithStringN(getHandle(), toHandle(object), n.getHandle(), p.getHandle(), rhResult));
				HNObject hResult = rhResult.getValue();
				try {
					NValue result = fromHandle(hResult, NValue.class);
					hResult = null;
					try {
						return NValue.toObject(result);
					} finally {
						if (result != null) {
							result.dispose();
						}
					}
				} finally {
					unref(hResult);
				}
			} finally {
				p.dispose();
			}
		} finally {
			n.dispose();
		}
	}

	/**
	 * Wraps listener together with object into an NValue through NValue.fromListener and registers
	 * it under the event name. The NValue is disposed right after the native call.
	 */
	public void addEventListener(NObject object, String name, EventListener listener) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NValue v = NValue.fromListener(listener, object);
			try {
				NResult.check(NTypeAddEventHandlerN(getHandle(), toHandle(object), hName.getHandle(), toHandle(v)));
			} finally {
				v.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Builds a new wrapper from the listener and object in the same way as addEventListener and
	 * passes it to the native removal function.
	 */
	public void removeEventListener(NObject object, String name, EventListener listener) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NValue v = NValue.fromListener(listener, object);
			try {
				NResult.check(NTypeRemoveEventHandlerN(getHandle(), toHandle(object), hName.getHandle(), toHandle(v)));
			} finally {
				v.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Looks up a declared enum constant by name, and the returned info object takes over the
	 * handle through the two-argument fromHandle. The single-name lookups for fields, constants,
	 * methods, properties, events and parts below follow the same pattern.
	 */
	public NEnumConstantInfo getDeclaredEnumConstant(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NTypeGetDeclaredEnumConstantWithNameN(getHandle(), hName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NEnumConstantInfo value = fromHandle(hValue, NEnumConstantInfo.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Fields are returned as NPropertyInfo, the same class used for properties.
	 */
	public NPropertyInfo getDeclaredField(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NTypeGetDeclaredFieldWithNameN(getHandle(), hName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NPropertyInfo value = fromHandle(hValue, NPropertyInfo.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	public NConstantInfo getDeclaredConstant(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NTypeGetDeclaredConstantWithNameN(getHandle(), hName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NConstantInfo value = fromHandle(hValue, NConstantInfo.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	public NMethodInfo getDeclaredMethod(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NTypeGetDeclaredMethodWithNameN(getHandle(), hName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NMethodInfo value = fromHandle(hValue, NMethodInfo.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Returns every declared method with the given name. The native side hands back a pointer to
	 * an array of handles plus a count, and both move into an NObjectArray. Clearing the two
	 * locals means unrefArray in finally acts only if building that array throws. getObjectArray
	 * produces the Java array before the NObjectArray is disposed.
	 */
	public NMethodInfo[] getDeclaredMethods(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			PointerByReference rarhValues = new PointerByReference();
			IntByReference rValueCount = new IntByReference();
			NResult.check(NTypeGetDeclaredMethodsWithNameN(getHandle(), hName.getHandle(), rarhValues, rValueCount));
			Pointer arhValues = rarhValues.getValue();
			int valueCount = rValueCount.getValue();
			try {
				NObjectArray<NMethodInfo> values = new NObjectArray<NMethodInfo>(NMethodInfo.class, arhValues, valueCount);
				arhValues = null;
				valueCount = 0;
				try {
					return values.getObjectArray();
				} finally {
					values.dispose();
				}
			}finally {
				unrefArray(arhValues, valueCount);
			}
		} finally {
			hName.dispose();
		}
	}

	public NPropertyInfo getDeclaredProperty(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NTypeGetDeclaredPropertyWithNameN(getHandle(), hName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NPropertyInfo value = fromHandle(hValue, NPropertyInfo.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	public NEventInfo getDeclaredEvent(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NTypeGetDeclaredEventWithNameN(getHandle(), hName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NEventInfo value = fromHandle(hValue, NEventInfo.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	public NObjectPartInfo getDeclaredPart(String name) {
		NStringWrapper hName = new NStringWrapper(name);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NTypeGetDeclaredPartWithNameN(getHandle(), hName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NObjectPartInfo value = fromHandle(hValue, NObjectPartInfo.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hName.dispose();
		}
	}

	/**
	 * Returns the collection created with this instance, the same object on every call; the other
	 * collection getters below work the same way.
	 */
	public DeclaredEnumConstantCollection getDeclaredEnumConstants() {
		return declaredEnumConstants;
	}

	public DeclaredFieldCollection getDeclaredFields() {
		return declaredFields;
	}

	public DeclaredConstantCollection getDeclaredConstants() {
		return declaredConstants;
	}

	public DeclaredConstructorCollection getDeclaredConstructors() {
		return declaredConstructors;
	}

	public DeclaredMethodCollection getDeclaredMethods() {
		return declaredMethods;
	}

	public DeclaredPropertyCollection getDeclaredProperties() {
		return declaredProperties;
	}

	public DeclaredEventCollection getDeclaredEvents() {
		return declaredEvents;
	}

	public DeclaredPartCollection getDeclaredParts() {
		return declaredParts;
	}

	/**
	 * Converts with no attributes and without deepMap. Primitive codes therefore give primitive
	 * classes, never boxed or array classes, and unregistered types give null.
	 */
	public Class<?> toClass() {
		return toClass(false);
	}

	/**
	 * With deepMap, OBJECT and ARRAY codes and unregistered types give Object.class instead of
	 * null.
	 */
	public Class<?> toClass(boolean deepMap) {
		return toClass(this, null, deepMap);
	}

	/**
	 * Read-only view of the declared parts, built on three native functions: a count, one part by
	 * index, and all parts at once in a natively allocated array. supportsGetAllOut returns true
	 * and getAllNative, the form that fills a caller buffer, throws. Change notification and the
	 * object-to-collection transform also throw UnsupportedOperationException.
	 */
	public static final class DeclaredPartCollection extends NObjectReadOnlyCollection<NObjectPartInfo> {

		DeclaredPartCollection(NType owner) {
			super(NObjectPartInfo.class, owner);
		}

		@Override
		protected boolean isCache() {
			// isCache returns false in each of the eight declared-member collections in this file.
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NObjectPartInfo> values, int valuesLength) {
			// Only the allocated-array form, getAllOutNative, is implemented for bulk reads.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NTypeGetDeclaredParts(handle, rarhValues, rValueCount);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NTypeGetDeclaredPart(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NTypeGetDeclaredPartCount(handle, rValue);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			// Change notification is not offered for declared members, so subscribing and
			// unsubscribing both throw.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Same structure as DeclaredPartCollection, reading the type's declared events through the
	 * event count, index and bulk natives.
	 */
	public static final class DeclaredEventCollection extends NObjectReadOnlyCollection<NEventInfo> {

		DeclaredEventCollection(NType owner) {
			super(NEventInfo.class, owner);
		}

		@Override
		protected boolean isCache() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NEventInfo> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NTypeGetDeclaredEvents(handle, rarhValues, rValueCount);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NTypeGetDeclaredEvent(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NTypeGetDeclaredEventCount(handle, rValue);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Declared properties, as NPropertyInfo. DeclaredFieldCollection uses the same element class,
	 * so only the backing native functions tell the two apart.
	 */
	public static final class DeclaredPropertyCollection extends NObjectReadOnlyCollection<NPropertyInfo> {

		DeclaredPropertyCollection(NType owner) {
			super(NPropertyInfo.class, owner);
		}

		@Override
		protected boolean isCache() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NPropertyInfo> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NTypeGetDeclaredProperties(handle, rarhValues, rValueCount);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NTypeGetDeclaredProperty(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NTypeGetDeclaredPropertyCount(handle, rValue);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Declared methods, as NMethodInfo. Constructors share this element class in
	 * DeclaredConstructorCollection and differ only in the native functions they call.
	 */
	public static final class DeclaredMethodCollection extends NObjectReadOnlyCollection<NMethodInfo> {

		DeclaredMethodCollection(NType owner) {
			super(NMethodInfo.class, owner);
		}

		@Override
		protected boolean isCache() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NMethodInfo> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NTypeGetDeclaredMethods(handle, rarhValues, rValueCount);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NTypeGetDeclaredMethod(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NTypeGetDeclaredMethodCount(handle, rValue);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Declared constructors, backed by NTypeGetDeclaredConstructors and its count and index
	 * counterparts.
	 */
	public static final class DeclaredConstructorCollection extends NObjectReadOnlyCollection<NMethodInfo> {

		DeclaredConstructorCollection(NType owner) {
			super(NMethodInfo.class, owner);
		}

		@Override
		protected boolean isCache() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NMethodInfo> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NTypeGetDeclaredConstructors(handle, rarhValues, rValueCount);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NTypeGetDeclaredConstructor(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NTypeGetDeclaredConstructorCount(handle, rValue);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Declared constants, as NConstantInfo, through the constant count, index and bulk natives.
	 */
	public static final class DeclaredConstantCollection extends NObjectReadOnlyCollection<NConstantInfo> {
		DeclaredConstantCollection(NType owner) {
			super(NConstantInfo.class, owner);
		}

		@Override
		protected boolean isCache() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NConstantInfo> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NTypeGetDeclaredConstants(handle, rarhValues, rValueCount);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NTypeGetDeclaredConstant(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NTypeGetDeclaredConstantCount(handle, rValue);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Declared fields, read through the field natives but typed as NPropertyInfo.
	 */
	public static final class DeclaredFieldCollection extends NObjectReadOnlyCollection<NPropertyInfo> {

		DeclaredFieldCollection(NType owner) {
			super(NPropertyInfo.class, owner);
		}

		@Override
		protected boolean isCache() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NPropertyInfo> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NTypeGetDeclaredFields(handle, rarhValues, rValueCount);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NTypeGetDeclaredField(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NTypeGetDeclaredFieldCount(handle, rValue);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Declared enum constants, as NEnumConstantInfo, through the enum-constant count, index and
	 * bulk natives.
	 */
	public static final class DeclaredEnumConstantCollection extends NObjectReadOnlyCollection<NEnumConstantInfo> {

		DeclaredEnumConstantCollection(NType owner) {
			super(NEnumConstantInfo.class, owner);
		}

		@Override
		protected boolean isCache() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NEnumConstantInfo> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NTypeGetDeclaredEnumConstants(handle, rarhValues, rValueCount);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NTypeGetDeclaredEnumConstant(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NTypeGetDeclaredEnumConstantCount(handle, rValue);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Every native function returns an int status, which its Java caller passes to NResult.check
	 * before reading any out-parameter. The functions whose names end in N are exactly those that
	 * take or return an HNString.
	 */
	private static native int NTypeAddEventHandlerN(HNObject hType, HNObject hObject, HNString hName, HNObject hHandler);

	private static native int NTypeCapturePropertyValues(HNObject hType, HNObject hObject, HNObject hProperties);

	private static native int NTypeCopyPropertyValues(HNObject hType, HNObject hDstObject, HNObject hSrcObject);

	private static native int NTypeCreateInstance(HNObject hType, int attributes, HNObjectByReference rhValue);

	/**
	 * Creates an instance by name without a type handle; it backs the static createInstance
	 * overloads.
	 */
	private static native int NTypeCreateInstanceWithNameN(HNString hName, int attributes, HNObjectByReference rhValue);

	private static native int NTypeGetAttributes(HNObject hType, IntByReference rValue);

	private static native int NTypeGetBaseType(HNObject hType, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredConstant(HNObject hType, int index, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredConstantCount(HNObject hType, IntByReference rValue);

	private static native int NTypeGetDeclaredConstantWithNameN(HNObject hType, HNString hName, HNObjectByReference rhValue);

	/**
	 * The bulk getters return a pointer to an array of handles plus a count instead of filling a
	 * caller buffer. The collections and getDeclaredMethods(String) take over that array.
	 */
	private static native int NTypeGetDeclaredConstants(HNObject hType, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NTypeGetDeclaredConstructor(HNObject hType, int index, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredConstructorCount(HNObject hType, IntByReference rValue);

	private static native int NTypeGetDeclaredConstructors(HNObject hType, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NTypeGetDeclaredEnumConstant(HNObject hType, int index, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredEnumConstantCount(HNObject hType, IntByReference rValue);

	private static native int NTypeGetDeclaredEnumConstantWithNameN(HNObject hType, HNString hName, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredEnumConstants(HNObject hType, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NTypeGetDeclaredEvent(HNObject hType, int index, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredEventCount(HNObject hType, IntByReference rValue);

	private static native int NTypeGetDeclaredEventWithNameN(HNObject hType, HNString hName, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredEvents(HNObject hType, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NTypeGetDeclaredField(HNObject hType, int index, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredFieldCount(HNObject hType, IntByReference rValue);

	private static native int NTypeGetDeclaredFieldWithNameN(HNObject hType, HNString hName, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredFields(HNObject hType, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NTypeGetDeclaredMethod(HNObject hType, int index, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredMethodCount(HNObject hType, IntByReference rValue);

	private static native int NTypeGetDeclaredMethodWithNameN(HNObject hType, HNString hName, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredMethods(HNObject hType, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NTypeGetDeclaredMethodsWithNameN(HNObject hType, HNString hName, PointerByReference rarhValues,
			IntByReference rValueCount);

	private static native int NTypeGetDeclaredPart(HNObject hType, int index, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredPartCount(HNObject hType, IntByReference rValue);

	private static native int NTypeGetDeclaredPartWithNameN(HNObject hType, HNString hName, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredParts(HNObject hType, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NTypeGetDeclaredProperties(HNObject hType, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NTypeGetDeclaredProperty(HNObject hType, int index, HNObjectByReference rhValue);

	private static native int NTypeGetDeclaredPropertyCount(HNObject hType, IntByReference rValue);

	private static native int NTypeGetDeclaredPropertyWithNameN(HNObject hType, HNString hName, HNObjectByReference rhValue);

	private static native int NTypeGetEnumAlternative(HNObject hType, HNObjectByReference rhValue);

	private static native int NTypeGetModule(HNObject hType, HNObjectByReference rhValue);

	private static native int NTypeGetNameN(HNObject hType, HNStringByReference rhValue);

	private static native int NTypeGetOwnerType(HNObject hType, HNObjectByReference rhValue);

	/**
	 * Writes the property value as an NValue handle, which the caller wraps and later disposes.
	 */
	private static native int NTypeGetPropertyValueN(HNObject hType, HNObject hObject, HNString hName, HNObjectByReference rhValue);

	private static native int NTypeGetRootType(HNObject hType, HNObjectByReference rhValue);

	private static native int NTypeGetRootTypeCode(HNObject hType, IntByReference rValue);

	private static native int NTypeGetTypeCode(HNObject hType, IntByReference rValue);

	/**
	 * mustExist crosses as a Java boolean, which JNA passes to native code as an int by default.
	 */
	private static native int NTypeGetTypeWithNameN(HNString hName, boolean mustExist, HNObjectByReference rhValue);

	private static native int NTypeGetUseInsteadType(HNObject hType, HNObjectByReference rhValue);

	/**
	 * The size comes back as a NativeSize, which getValueSize narrows to int.
	 */
	private static native int NTypeGetValueSize(HNObject hType, NativeSizeByReference rValue);

	private static native int NTypeHasOwnerType(HNObject hType, BooleanByReference rValue);

	private static native int NTypeIdentifierToStringN(HNString hValue, HNString hFormat, HNStringByReference rhResult);

	/**
	 * Arguments arrive as an ObjectArray with an explicit count, which invokeMethod takes from
	 * ObjectArray.length().
	 */
	private static native int NTypeInvokeMethodN(HNObject hType, HNObject hObject, HNString hName, ObjectArray args, int argCount,
			HNObjectByReference rhResult);

	private static native int NTypeInvokeMethodWithPropertyBagN(HNObject hType, HNObject hObject, HNString hName, HNObject hParameters,
			HNObjectByReference rhResult);

	private static native int NTypeInvokeMethodWithStringN(HNObject hType, HNObject hObject, HNString hName, HNString hParameters,
			HNObjectByReference rhResult);

	private static native int NTypeIsAbstract(HNObject hType, BooleanByReference rValue);

	private static native int NTypeIsAssignableFrom(HNObject hType, HNObject hOther, BooleanByReference rValue);

	private static native int NTypeIsBasic(HNObject hType, BooleanByReference rValue);

	private static native int NTypeIsCallback(HNObject hType, BooleanByReference rValue);

	private static native int NTypeIsCloneable(HNObject hType, BooleanByReference rValue);

	private static native int NTypeIsComparable(HNObject hType, BooleanByReference rValue);

	private static native int NTypeIsDeprecated(HNObject hType, BooleanByReference rValue);

	private static native int NTypeIsDisposable(HNObject hType, BooleanByReference rValue);

	private static native int NTypeIsEnum(HNObject hType, BooleanByReference rValue);

	private static native int NTypeIsEquatable(HNObject hType, BooleanByReference rValue);

	private static native int NTypeIsFlagsEnum(HNObject hType, BooleanByReference rValue);

	private static native int NTypeIsHandle(HNObject hType, BooleanByReference rValue);

	private static native int NTypeIsInstanceOfType(HNObject hType, HNObject hObject, BooleanByReference rValue);

	private static native int NTypeIsMemorySerializable(HNObject hType, BooleanByReference rValue);

	private static native int NTypeIsObject(HNObject hType, BooleanByReference rValue);

	private static native int NTypeIsParsable(HNObject hType, BooleanByReference rValue);

	private static native int NTypeIsPrimitive(HNObject hType, BooleanByReference rValue);

	private static native int NTypeIsPublic(HNObject hType, BooleanByReference rValue);

	private static native int NTypeIsSealed(HNObject hType, BooleanByReference rValue);

	private static native int NTypeIsSerializable(HNObject hType, BooleanByReference rValue);

	private static native int NTypeIsSignNeutral(HNObject hType, BooleanByReference rValue);

	private static native int NTypeIsStatic(HNObject hType, BooleanByReference rValue);

	private static native int NTypeIsStruct(HNObject hType, BooleanByReference rValue);

	private static native int NTypeIsSubclassOf(HNObject hType, HNObject hOther, BooleanByReference rValue);

	private static native int NTypeRemoveEventHandlerN(HNObject hType, HNObject hObject, HNString hName, HNObject hHandler);

	private static native int NTypeReset(HNObject hType, HNObject hObject);

	private static native int NTypeResetPropertyValueN(HNObject hType, HNObject hObject, HNString hName);

	private static native int NTypeSetPropertyValueN(HNObject hType, HNObject hObject, HNString hName, HNObject hValue);

	/**
	 * Takes no type handle and reports the native type that describes NType itself. Both
	 * nativeTypeOf and the NTypeMap registration in the static initializer use it.
	 */
	private static native int NTypeTypeOf(HNObjectByReference rhValue);
}
