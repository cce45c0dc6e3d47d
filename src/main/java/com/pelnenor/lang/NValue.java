/*
 * Wraps a native value handle and converts between Java objects and native values through the
 * registered native functions. Values are built in one of three ways: typed native constructors
 * for primitives; a dispatcher that picks a path from the Java class (array, simple type, library
 * object, enum, structure, integer wrapper, listener, or opaque object pointer); or a type change
 * of an existing value. Reading back runs the reverse dispatch in toClassInternal, which the typed
 * getters support. Attribute sets given by callers are cloned before any change, and the static
 * initializer binds the natives and type mappings that the other methods rely on.
 */
package com.pelnenor.lang;

import com.pelnenor.io.NIOTypes;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.CharByReference;
import com.pelnenor.jna.ptr.HNCallbackByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.jna.NComplexData;
import com.pelnenor.lang.jna.NRationalData;
import com.pelnenor.util.NPropertyBag;
import com.pelnenor.util.jna.NGUIDData;
import com.pelnenor.util.jna.NKeyValuePairData;
import com.pelnenor.util.jna.NNameValuePairData;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

import java.lang.reflect.InvocationTargetException;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.EnumSet;
import java.util.EventListener;
import java.util.Map;
import java.util.UUID;

/**
 * Class that wraps any value, including arbitrary pointers. {@code NValue} can further contain attributes, set of flags that
 * extends information about the value. {@code NValue} can be used as a simple wrapper to store arbitrary data, as well as an
 * intermediate value when performing various conversions.
 */
public class NValue extends NObject {

	/**
	 * Fetches the native type object for values. The returned NType claims the handle, and if
	 * fromHandle throws, the finally block unrefs the handle so it is not leaked.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NValueTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Handle is now owned by the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Same claim-or-release pattern as nativeTypeOf, applied to the name/value pair structure
	 * type.
	 */
	public static NType nameValuePairNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NNameValuePairTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Each primitive creation helper rejects a null attribute set before the native call, passes
	 * the flags as one int from NTypes.getValue, and returns the raw handle. The calling
	 * constructor then claims that handle through the protected constructor.
	 */
	private static HNObject create(byte value, EnumSet<NAttribute> attributes) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NValueCreateFromSByte(value, NTypes.getValue(attributes), rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(short value, EnumSet<NAttribute> attributes) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NValueCreateFromInt16(value, NTypes.getValue(attributes), rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(int value, EnumSet<NAttribute> attributes) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NValueCreateFromInt32(value, NTypes.getValue(attributes), rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(long value, EnumSet<NAttribute> attributes) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NValueCreateFromInt64(value, NTypes.getValue(attributes), rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(float value, EnumSet<NAttribute> attributes) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NValueCreateFromSingle(value, NTypes.getValue(attributes), rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(double value, EnumSet<NAttribute> attributes) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NValueCreateFromDouble(value, NTypes.getValue(attributes), rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(boolean value, EnumSet<NAttribute> attributes) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NValueCreateFromBoolean(value, NTypes.getValue(attributes), rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(NativeSize value, EnumSet<NAttribute> attributes) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NValueCreateFromSSizeType(value, NTypes.getValue(attributes), rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(Pointer value, EnumSet<NAttribute> attributes) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NValueCreateFromPointer(value, NTypes.getValue(attributes), rhValue));
		return rhValue.getValue();
	}

	/**
	 * The Java char is passed as is. Reading it back in toCharacter depends on NTypes.WCHAR_API.
	 */
	private static HNObject create(char value, EnumSet<NAttribute> attributes) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NValueCreateFromChar(value, NTypes.getValue(attributes), rhValue));
		return rhValue.getValue();
	}

	/**
	 * Builds a native callback bound to the listener and optional target, then creates a value of
	 * the listener's registered callback type and wraps it. The local callback handle is freed in
	 * the outer finally whether creation succeeds or fails.
	 */
	private static NValue fromListener(NCallbackTypeReg typeReg, EventListener value, EnumSet<NAttribute> attributes, NObject target) {
		HNCallback c = NTypes.createCallback(typeReg.getCallback(), target, value);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			// The mask clears only the PROMOTE_VALUE bit. For example, a set holding PROMOTE_VALUE
			// and CACHE is sent with just CACHE.
			NResult.check(NValueCreateFromCallback(typeReg.getTypeHandle(), c, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NValue v = NObject.fromHandle(hValue, NValue.class);
				hValue = null;
				return v;
			} finally {
				unref(hValue);
			}
		} finally {
			NTypes.free(c);
		}
	}

	/**
	 * Central Java-to-native dispatcher. A null attribute set throws first, and a null value then
	 * yields null rather than an error. When cls is null it comes from the runtime class. Arrays
	 * go to NArray, and other classes are tested in order: simple type, NObject subclass,
	 * registered type, and otherwise an opaque object pointer. The public overloads pass
	 * autoAttributes as true exactly when they take no attribute set; it lets this method add
	 * GLOBAL to dates and CACHE to registered objects.
	 */
	private static NValue fromObject(Class<?> cls, Object value, EnumSet<NAttribute> attributes, boolean autoAttributes) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		if (value == null) {
			return null;
		}
		if (cls == null) {
			cls = value.getClass();
		}
		if (cls.isArray()) {
			return NArray.fromArray(cls, value, attributes, autoAttributes);
		}

		// Set when the value is an EnumSet of library enum constants. In that case cls is replaced
		// by the element class so the enum registration is found, and the enum branch encodes the
		// whole set as flags.
		boolean isEnumSet = false;

		if (EnumSet.class.isAssignableFrom(cls)) {
			EnumSet<?> es = (EnumSet<?>) value;

			// An empty set has no element to inspect, so its complement, which holds every
			// constant of the same enum, is used only to learn the element class. The value itself
			// stays empty and is what gets encoded later.
			if (es.isEmpty()) {
				es = EnumSet.complementOf(es);
			}

			// If the elements are not NEnum types, cls stays the EnumSet class and the value falls
			// through to the later checks.
			Class<?> c1 = es.iterator().next().getClass();
			if (NEnum.class.isAssignableFrom(c1)) {
				cls = c1;
				isEnumSet = true;
			}
		}

		// Boxed primitives, NativeSize, Pointer and Character go to the matching constructor, and
		// String goes to fromString. Date, NRational, NComplex and UUID are written into 8, 8, 16
		// and 16 byte buffers tagged with their native type.
		if (NTypeMap.isSimple(cls)) {
			if (cls == Byte.class) {
				return new NValue(((Byte) value).byteValue(), attributes);
			}
			if (cls == Short.class) {
				return new NValue(((Short) value).shortValue(), attributes);
			}
			if (cls == Integer.class) {
				return new NValue(((Integer) value).intValue(), attributes);
			}
			if (cls == Long.class) {
				return new NValue(((Long) value).longValue(), attributes);
			}
			if (cls == Float.class) {
				return new NValue(((Float) value).floatValue(), attributes);
			}
			if (cls == Double.class) {
				return new NValue(((Double) value).doubleValue(), attributes);
			}
			if (cls == Boolean.class) {
				return new NValue(((Boolean) value).booleanValue(), attributes);
			}
			if (cls == NativeSize.class) {
				NativeSize nativeValue = (NativeSize) value;
				return new NValue(nativeValue, attributes);
			}
			if (cls == Pointer.class) {
				Pointer nativeValue = (Pointer) value;
				return new NValue(nativeValue, attributes);
			}
			if (cls == Character.class) {
				return new NValue(((Character) value).charValue(), attributes);
			}
			if (cls == String.class) {
				return fromString((String) value, attributes);
			}
			// With autoAttributes the date is stored as UTC, and GLOBAL is added to a clone of the
			// set. Otherwise UTC is used only when GLOBAL is present and LOCAL is not. For
			// example, {GLOBAL} gives UTC, while {GLOBAL, LOCAL} and {} both give local time.
			if (cls == Date.class) {
				Date date = (Date) value;
				boolean isUTC;
				if (autoAttributes) {
					if (!attributes.contains(NAttribute.GLOBAL)) {
						attributes = attributes.clone();
						attributes.add(NAttribute.GLOBAL);
					}
					isUTC = true;
				} else {
					if (!attributes.contains(NAttribute.LOCAL) && attributes.contains(NAttribute.GLOBAL)) {
						isUTC = true;
					} else {
						isUTC = false;
					}
				}
				// NTypes converts the Date to the native 64-bit date form, which is passed by
				// reference with its 8-byte size.
				long d = NTypes.toNativeDate(date, isUTC);
				HNObjectByReference rhValue = new HNObjectByReference();
				LongByReference rValue = new LongByReference(d);
				NResult.check(NValueCreate(NTypes.nDateTimeNativeTypeOf().getHandle(), rValue, new NativeSize(8), null, NTypes.getValue(attributes)
						& ~NAttribute.PROMOTE_VALUE.getValue(), rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					NValue v = NObject.fromHandle(hValue, NValue.class);
					hValue = null;
					return v;
				} finally {
					unref(hValue);
				}
			}
			if (cls == NRational.class) {
				NRational rational = (NRational) value;
				HNObjectByReference rhValue = new HNObjectByReference();
				// NRationalData is a native-layout copy of the rational. Its dispose in the
				// finally runs after the native value is created from it, on success or failure;
				// the complex and UUID branches below follow the same order.
				NRationalData r = new NRationalData();
				try {
					r.setObject(rational);
					NResult.check(NValueCreate(NRational.nativeTypeOf().getHandle(), r, new NativeSize(8), null, NTypes.getValue(attributes)
							& ~NAttribute.PROMOTE_VALUE.getValue(), rhValue));
					HNObject hValue = rhValue.getValue();
					try {
						NValue v = NObject.fromHandle(hValue, NValue.class);
						hValue = null;
						return v;
					} finally {
						unref(hValue);
					}
				} finally {
					r.dispose();
				}
			}
			if (cls == NComplex.class) {
				NComplex complex = (NComplex) value;
				HNObjectByReference rhValue = new HNObjectByReference();
				NComplexData c = new NComplexData();
				try {
					c.setObject(complex);
					NResult.check(NValueCreate(NComplex.nativeTypeOf().getHandle(), c, new NativeSize(16), null, NTypes.getValue(attributes)
							& ~NAttribute.PROMOTE_VALUE.getValue(), rhValue));
					HNObject hValue = rhValue.getValue();
					try {
						NValue v = NObject.fromHandle(hValue, NValue.class);
						hValue = null;
						return v;
					} finally {
						unref(hValue);
					}
				} finally {
					c.dispose();
				}
			}
			if (cls == UUID.class) {
				UUID uuid = (UUID) value;
				HNObjectByReference rhValue = new HNObjectByReference();
				NGUIDData u = new NGUIDData();
				try {
					u.setObject(uuid);
					NResult.check(NValueCreate(NTypes.nGuidNativeTypeOf().getHandle(), u, new NativeSize(16), null, NTypes.getValue(attributes)
							& ~NAttribute.PROMOTE_VALUE.getValue(), rhValue));
					HNObject hValue = rhValue.getValue();
					try {
						NValue v = NObject.fromHandle(hValue, NValue.class);
						hValue = null;
						return v;
					} finally {
						unref(hValue);
					}
				} finally {
					u.dispose();
				}
			}
		}

		if (NObject.class.isAssignableFrom(cls)) {
			NObject obj = (NObject) value;
			NType nativeType = obj.getNativeType();
			// Objects whose native type code is VALUE or ARRAY are returned as an NValue over the
			// same handle, with both flags false, instead of being boxed inside another value. Any
			// other library object is boxed under its own native type through the NType overload.
			if (nativeType.getTypeCode() == NTypeCode.VALUE || nativeType.getTypeCode() == NTypeCode.ARRAY) {
				return NObject.fromHandle(obj.getHandle(), false, false, NValue.class);
			}
			return fromObject(nativeType, obj, attributes, autoAttributes);
		}

		// Looks up the class's registration. When none exists, nativeType stays null, and the
		// short-circuit in the next test keeps it from being dereferenced.
		NTypeReg typeReg = NTypeMap.get(cls);
		NType nativeType = typeReg == null ? null : NObject.fromHandle(typeReg.getTypeHandle(), false, true, NType.class);
		// Unregistered classes, and registered handle or primitive types, are not encoded by
		// content. Callback types go to fromListener, and everything else is stored as an opaque
		// object pointer.
		if (typeReg == null || nativeType.isHandle() || nativeType.isPrimitive()) {

			if (typeReg == null || !nativeType.isCallback()) {
				// A pointer obtained for the Java object is given to the native value together
				// with free, hash code and equality callbacks. isWrapper later tests the value's
				// free callback against this same pointer free proc, and toClassInternal then
				// recovers the object from the pointer.
				Pointer pValue = NTypes.getPointerForObject(value);
				try {
					HNCallback hFree = NTypes.createCallback(NTypes.getPointerFreeProc(), (Object) null);
					try {
						HNCallback hGetHashCode = NTypes.createCallback(NTypes.getPointerGetHashCodeProc(), (Object) null);
						try {
							HNCallback hEquals = NTypes.createCallback(NTypes.getPointerEqualsProc(), (Object) null);
							try {
								HNObjectByReference rhValue = new HNObjectByReference();
								NResult.check(NValueCreateCustomN(pValue, hFree, hGetHashCode, hEquals, NTypes.getValue(attributes), rhValue));
								// Once the native call succeeds, the pointer is cleared so the
								// outer finally does not free it. On failure NResult.check throws
								// first, and freeObjectPointer releases the pointer.
								pValue = null;
								HNObject hValue = rhValue.getValue();
								try {
									NValue v = NObject.fromHandle(hValue, NValue.class);
									hValue = null;
									return v;
								} finally {
									unref(hValue);
								}
							} finally {
								// The three callback handles are freed in reverse order of
								// creation, after the native call, whether or not it succeeded.
								NTypes.free(hEquals);
							}
						} finally {
							NTypes.free(hGetHashCode);
						}
					} finally {
						NTypes.free(hFree);
					}
				} finally {
					NTypes.freeObjectPointer(pValue);
				}
			}

			// Reached only when a registration exists and its type is a callback, so the casts
			// rely on that registration. No target object is bound.
			return fromListener((NCallbackTypeReg) typeReg, (EventListener) value, attributes, null);
		}

		HNObjectByReference rhValue = new HNObjectByReference();

		// Enum values are sent as a 4-byte int: ByteOrder through NIOTypes, a flag set through
		// NTypes.getValue on the original set, and a single constant through its own getValue.
		if (nativeType.isEnum()) {
			int e;
			if (cls == ByteOrder.class) {
				e = NIOTypes.getValue((ByteOrder) value);
			} else if (isEnumSet) {
				e = NTypes.getValue((EnumSet) value);
			} else {
				e = ((NEnum) value).getValue();
			}
			// SINGLE_VALUE is removed for a set and added for a lone constant of a flags enum,
			// each time on a clone. For example, a single constant of a flags enum with an empty
			// attribute set is sent with {SINGLE_VALUE}. This mirrors toClassInternal, which uses
			// the set factory only when SINGLE_VALUE is absent.
			if (isEnumSet) {
				if (attributes.contains(NAttribute.SINGLE_VALUE)) {
					attributes = attributes.clone();
					attributes.remove(NAttribute.SINGLE_VALUE);
				}
			} else if (nativeType.isFlagsEnum() && !attributes.contains(NAttribute.SINGLE_VALUE)) {
				attributes = attributes.clone();
				attributes.add(NAttribute.SINGLE_VALUE);
			}
			IntByReference rValue = new IntByReference(e);
			NResult.check(NValueCreate(nativeType.getHandle(), rValue, new NativeSize(4), null, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(),
					rhValue));
		} else if (nativeType.isStruct()) {
			NStructureReg structureTypeReg = (NStructureReg) typeReg;
			NStructure<?> struct = null;
			try {
				struct = (NStructure<?>) structureTypeReg.getDataClass().newInstance();
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			try {
				((NStructure<Object>) struct).setObject(value);
				try {
					NResult.check(NValueCreate(nativeType.getHandle(), struct, new NativeSize(struct.size()), null, NTypes.getValue(attributes), rhValue));
				} finally {
					struct.disposeContent();
				}
			} finally {
				struct.dispose();
			}
		} else {
			// Remaining registered types are integer wrappers. The root type code selects the
			// width, and a sign-neutral unsigned root uses the width of its signed twin; for
			// example, a sign-neutral UINT_16 type is sent as a 2-byte short from NShortType. An
			// unsigned root that is not sign-neutral, or any other code, throws
			// UnsupportedOperationException.
			NTypeCode rootTypeCode = nativeType.getRootTypeCode();
			boolean isSignNeutral = nativeType.isSignNeutral();
			if (rootTypeCode == NTypeCode.SBYTE || (isSignNeutral && rootTypeCode == NTypeCode.BYTE)) {
				ByteByReference rValue = new ByteByReference(((NByteType) value).getValue());
				NResult.check(NValueCreate(nativeType.getHandle(), rValue, new NativeSize(1), null, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(),
						rhValue));
			} else if (rootTypeCode == NTypeCode.INT_16 || (isSignNeutral && rootTypeCode == NTypeCode.UINT_16)) {
				ShortByReference rValue = new ShortByReference(((NShortType) value).getValue());
				NResult.check(NValueCreate(nativeType.getHandle(), rValue, new NativeSize(2), null, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(),
						rhValue));
			} else if (rootTypeCode == NTypeCode.INT_32 || (isSignNeutral && rootTypeCode == NTypeCode.UINT_32)) {
				IntByReference rValue = new IntByReference(((NIntType) value).getValue());
				NResult.check(NValueCreate(nativeType.getHandle(), rValue, new NativeSize(4), null, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(),
						rhValue));
			} else if (rootTypeCode == NTypeCode.INT_64 || (isSignNeutral && rootTypeCode == NTypeCode.UINT_64)) {
				LongByReference rValue = new LongByReference(((NLongType) value).getValue());
				NResult.check(NValueCreate(nativeType.getHandle(), rValue, new NativeSize(8), null, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(),
						rhValue));
			} else {
				throw new UnsupportedOperationException("Unexpected native type class");
			}
		}
		// The enum, structure and integer branches all share this wrap step, with the
		// claim-or-unref pattern used elsewhere.
		HNObject hValue = rhValue.getValue();
		try {
			NValue v = NObject.fromHandle(hValue, NValue.class);
			hValue = null;
			return v;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Boxes a library object under the given native type. With autoAttributes, an object for which
	 * isRegistered returns true gets CACHE added on a clone of the set. A null value is not
	 * rejected here and is passed to NObject.toHandle. The result is claimed by the returned
	 * NValue.
	 */
	private static NValue fromObject(NType type, NObject value, EnumSet<NAttribute> attributes, boolean autoAttributes) {
		if (type == null) {
			throw new NullPointerException("type");
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		if (autoAttributes && value != null && value.isRegistered() && !attributes.contains(NAttribute.CACHE)) {
			attributes = attributes.clone();
			attributes.add(NAttribute.CACHE);
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NValueCreateFromObject(type.getHandle(), NObject.toHandle(value), NTypes.getValue(attributes), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue v = NObject.fromHandle(hValue, true, false, NValue.class);
			hValue = null;
			return v;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Public listener entry. A null listener yields null, and a listener class with no
	 * registration is rejected with IllegalArgumentException before any native work.
	 */
	public static NValue fromListener(EventListener value, EnumSet<NAttribute> attributes, NObject target) {
		if (value == null) {
			return null;
		}
		Class<?> cls = value.getClass();
		NTypeReg typeReg = NTypeMap.get(cls);
		if (typeReg == null) {
			throw new IllegalArgumentException("No native callback type found for the specified listener class");
		}
		return fromListener((NCallbackTypeReg) typeReg, value, attributes, target);
	}

	/**
	 * Defaults to an empty attribute set and keeps the given target.
	 */
	public static NValue fromListener(EventListener value, NObject target) {
		return fromListener(value, EnumSet.noneOf(NAttribute.class), target);
	}

	public static NValue fromListener(EventListener value, EnumSet<NAttribute> attributes) {
		return fromListener(value, attributes, null);
	}

	/**
	 * Shortest form: empty attribute set and no target.
	 */
	public static NValue fromListener(EventListener value) {
		return fromListener(value, EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * Passes autoAttributes as false because the caller supplied the attributes, so none are
	 * added.
	 */
	public static NValue fromObject(Object value, EnumSet<NAttribute> attributes) {
		return fromObject(null, value, attributes, false);
	}

	/**
	 * No attribute set is given, so autoAttributes is true: dates are stored as UTC with GLOBAL,
	 * and registered objects get CACHE.
	 */
	public static NValue fromObject(Object value) {
		return fromObject(null, value, EnumSet.noneOf(NAttribute.class), true);
	}

	/**
	 * cls replaces the runtime class used for dispatch, so a value can be boxed under the
	 * registration of a class it is assignable to. autoAttributes is false here.
	 */
	public static <E> NValue fromClass(Class<E> cls, E value, EnumSet<NAttribute> attributes) {
		return fromObject(cls, value, attributes, false);
	}

	/**
	 * Same as the form above with an empty set and autoAttributes true.
	 */
	public static <E> NValue fromClass(Class<E> cls, E value) {
		return fromObject(cls, value, EnumSet.noneOf(NAttribute.class), true);
	}

	/**
	 * Wraps a status code as a value instead of checking it. Only the creation call's own status
	 * is checked.
	 */
	public static NValue fromResult(int value, EnumSet<NAttribute> attributes) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NValueCreateFromResult(value, NTypes.getValue(attributes), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue v = NObject.fromHandle(hValue, true, false, NValue.class);
			hValue = null;
			return v;
		} finally {
			unref(hValue);
		}
	}

	public static NValue fromResult(int value) {
		return fromResult(value, EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * The Java string is placed in a native string wrapper for the call, and the wrapper is
	 * disposed whether or not creation succeeds. A null attribute set throws, while a null string
	 * is passed on to NStringWrapper.
	 */
	public static NValue fromString(String value, EnumSet<NAttribute> attributes) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper val = new NStringWrapper(value);
		try {
			NResult.check(NValueCreateFromStringN(val.getHandle(), NTypes.getValue(attributes), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NValue v = NObject.fromHandle(hValue, true, false, NValue.class);
				hValue = null;
				return v;
			} finally {
				unref(hValue);
			}
		} finally {
			val.dispose();
		}
	}

	public static NValue fromString(String value) {
		return fromString(value, EnumSet.noneOf(NAttribute.class));
	}

	public static NValue fromObject(NType type, NObject value, EnumSet<NAttribute> attributes) {
		return fromObject(type, value, attributes, false);
	}

	public static NValue fromObject(NType type, NObject value) {
		return fromObject(type, value, EnumSet.noneOf(NAttribute.class), true);
	}

	/**
	 * The long is first converted by NTypes.toNativeDuration and stored as an 8-byte time-span
	 * value. toDuration applies NTypes.toDuration on the way back, whereas toClassInternal returns
	 * the stored long unchanged for TIME_SPAN.
	 */
	public static NValue fromDuration(long value, EnumSet<NAttribute> attributes) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		LongByReference rValue = new LongByReference(NTypes.toNativeDuration(value));
		NResult.check(NValueCreate(NTypes.nTimeSpanNativeTypeOf().getHandle(), rValue, new NativeSize(8), null, NTypes.getValue(attributes), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NValue v = NObject.fromHandle(hValue, true, false, NValue.class);
			hValue = null;
			return v;
		} finally {
			unref(hValue);
		}
	}

	public static NValue fromDuration(long value) {
		return fromDuration(value, EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * Converts srcValue to another native type in one native call. The optional format string is
	 * wrapped for the call and disposed afterwards. The result is a new handle claimed by the
	 * returned NValue, and srcValue is not null-checked here.
	 */
	public static NValue changeType(NValue srcValue, NType type, EnumSet<NAttribute> attributes, String format) {
		if (type == null) {
			throw new NullPointerException("type");
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		NStringWrapper f = new NStringWrapper(format);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NValueChangeType(toHandle(srcValue), type.getHandle(), NTypes.getValue(attributes), f.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NValue v = NObject.fromHandle(hValue, true, false, NValue.class);
				hValue = null;
				return v;
			} finally {
				unref(hValue);
			}
		} finally {
			f.dispose();
		}
	}

	public static NValue changeType(NValue srcValue, NType type, EnumSet<NAttribute> attributes) {
		return changeType(srcValue, type, attributes, null);
	}

	public static NValue changeType(NValue srcValue, NType type) {
		return changeType(srcValue, type, EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Null stays null; otherwise the instance conversion runs with the value's own attributes.
	 */
	public static Object toObject(NValue value) {
		return value == null ? null : value.toObject();
	}

	/**
	 * claimHandle tells NObject whether this wrapper takes over the handle. The public
	 * constructors pass true for the handle they just created, while the factory registered in the
	 * static block passes false.
	 */
	protected NValue(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Each public constructor pair defaults to an empty attribute set and creates the native value
	 * before the superclass constructor runs, so a null attribute set throws before any handle
	 * exists.
	 */
	public NValue(byte value) {
		this(value, EnumSet.noneOf(NAttribute.class));
	}

	public NValue(byte value, EnumSet<NAttribute> attributes) {
		this(create(value, attributes), true);
	}

	public NValue(short value) {
		this(value, EnumSet.noneOf(NAttribute.class));
	}

	public NValue(short value, EnumSet<NAttribute> attributes) {
		this(create(value, attributes), true);
	}

	public NValue(int value) {
		this(value, EnumSet.noneOf(NAttribute.class));
	}

	public NValue(int value, EnumSet<NAttribute> attributes) {
		this(create(value, attributes), true);
	}

	public NValue(long value) {
		this(value, EnumSet.noneOf(NAttribute.class));
	}

	public NValue(long value, EnumSet<NAttribute> attributes) {
		this(create(value, attributes), true);
	}

	public NValue(float value) {
		this(value, EnumSet.noneOf(NAttribute.class));
	}

	public NValue(float value, EnumSet<NAttribute> attributes) {
		this(create(value, attributes), true);
	}

	public NValue(double value) {
		this(value, EnumSet.noneOf(NAttribute.class));
	}

	public NValue(double value, EnumSet<NAttribute> attributes) {
		this(create(value, attributes), true);
	}

	public NValue(boolean value) {
		this(value, EnumSet.noneOf(NAttribute.class));
	}

	public NValue(boolean value, EnumSet<NAttribute> attributes) {
		this(create(value, attributes), true);
	}

	public NValue(NativeSize value) {
		this(value, EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * Stored through the signed size creation call.
	 */
	public NValue(NativeSize value, EnumSet<NAttribute> attributes) {
		this(create(value, attributes), true);
	}

	public NValue(Pointer value) {
		this(value, EnumSet.noneOf(NAttribute.class));
	}

	public NValue(Pointer value, EnumSet<NAttribute> attributes) {
		this(create(value, attributes), true);
	}

	public NValue(char value) {
		this(value, EnumSet.noneOf(NAttribute.class));
	}

	public NValue(char value, EnumSet<NAttribute> attributes) {
		this(create(value, attributes), true);
	}

	/**
	 * Native-to-Java dispatcher shared by toObject and toClass. It tries, in order: recovery of a
	 * wrapped Java object, the simple-type switch, library object conversion, registered enum,
	 * structure or integer reading, and finally an NValue over this same handle.
	 */
	protected Object toClassInternal(Class<?> cls, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		Object o = null;
		// A wrapper value holds a Java object placed by fromObject's opaque-pointer path. When a
		// cls is given and the stored object is of another class, cls.cast throws
		// ClassCastException.
		if (isWrapper()) {
			o = NTypes.getObjectFromPointer(toPointer());
			if (cls != null) {
				o = cls.cast(o);
			}
		}
		// With no cls, the value's own native type drives conversion. A cls with no native
		// counterpart is rejected with ClassCastException.
		if (o == null) {
			NType nativeType;
			if (cls != null) {
				nativeType = NType.toNativeType(cls, attributes, false);
				if (nativeType == null) {
					throw new ClassCastException("No native type corresponding to the specified cls exists");
				}
			} else {
				nativeType = getValueType();
			}
			if (NTypeMap.isSimple(nativeType)) {
				// exactType decides how unsigned codes are read; the box is always the next wider
				// Java type: Short for BYTE, Integer for UINT_16, Long for UINT_32. Without
				// exactType the next wider native conversion is called. With exactType the
				// same-width conversion is cast up and keeps its sign, so an exact BYTE read as
				// byte -1 becomes Short -1.
				boolean exactType = (cls != null) || getAttributes().contains(NAttribute.SIGN_NEUTRAL);
				switch (nativeType.getTypeCode()) {
				case BYTE:
					o = exactType ? (short) toByte(attributes, format) : (short) toShort(attributes, format);
					break;
				case SBYTE:
					o = (byte) toByte(attributes, format);
					break;
				case UINT_16:
					o = exactType ? (int) toShort(attributes, format) : (int) toInteger(attributes, format);
					break;
				case INT_16:
					o = (short) toShort(attributes, format);
					break;
				case UINT_32:
					o = exactType ? (long) toInteger(attributes, format) : (long) toLong(attributes, format);
					break;
				case INT_32:
					o = (int) toInteger(attributes, format);
					break;
				case UINT_64:
					// No wider Java type exists, so UINT_64 is read through the signed 64-bit
					// conversion in both modes.
					o = toLong(attributes, format);
					break;
				case INT_64:
					o = toLong(attributes, format);
					break;
				case SINGLE:
					o = toFloat(attributes, format);
					break;
				case DOUBLE:
					o = toDouble(attributes, format);
					break;
				case BOOLEAN:
					o = toBoolean(attributes, format);
					break;
				// SIZE_TYPE and SSIZE_TYPE both go through the signed size conversion.
				case SIZE_TYPE:
					o = toNativeSize(attributes, format);
					break;
				case SSIZE_TYPE:
					o = toNativeSize(attributes, format);
					break;
				case POINTER:
					o = toPointer(attributes, format);
					break;
				case RESULT:
					o = toResult(attributes, format);
					break;
				case ACHAR:
				case WCHAR:
					o = toCharacter(attributes, format);
					break;
				case STRING:
					o = toString(attributes, format);
					break;
				// Returns the stored time-span long unchanged. Use toDuration for the converted
				// form.
				case TIME_SPAN:
					o = toLong(attributes, format);
					break;
				// Reads the raw 8-byte native date and converts it with the same rule as creation
				// without autoAttributes: UTC only when GLOBAL is present and LOCAL is not.
				case DATE_TIME: {
					LongByReference rDT = new LongByReference();
					NStringWrapper dtf = new NStringWrapper(format);
					try {
						NResult.check(NValueToValue(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), dtf.getHandle(), rDT, new NativeSize(8)));
						o = NTypes.toDate(rDT.getValue(), !attributes.contains(NAttribute.LOCAL) && attributes.contains(NAttribute.GLOBAL));
					} finally {
						dtf.dispose();
					}
					break;
				}
				// Unsigned rationals are requested as NRational's native type and read through the
				// same 8-byte NRationalData layout as RATIONAL.
				case URATIONAL: {
					NRationalData ur = new NRationalData();
					NStringWrapper urf = new NStringWrapper(format);
					try {
						NResult.check(NValueToValue(getHandle(), NRational.nativeTypeOf().getHandle(), NTypes.getValue(attributes), urf.getHandle(), ur,
								new NativeSize(8)));
						o = ur.getObject();
					} finally {
						urf.dispose();
						ur.dispose();
					}
					break;
				}
				case RATIONAL: {
					NRationalData r = new NRationalData();
					NStringWrapper rf = new NStringWrapper(format);
					try {
						NResult.check(NValueToValue(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), rf.getHandle(), r, new NativeSize(8)));
						o = r.getObject();
					} finally {
						rf.dispose();
						r.dispose();
					}
					break;
				}
				case COMPLEX: {
					NComplexData c = new NComplexData();
					NStringWrapper cf = new NStringWrapper(format);
					try {
						NResult.check(NValueToValue(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), cf.getHandle(), c, new NativeSize(16)));
						o = c.getObject();
					} finally {
						cf.dispose();
						c.dispose();
					}
					break;
				}
				// Reads 16 bytes into NGUIDData and builds the Java object from them. Both the
				// format wrapper and the data are disposed in finally.
				case GUID: {
					NGUIDData guid = new NGUIDData();
					NStringWrapper guidf = new NStringWrapper(format);
					try {
						NResult.check(NValueToValue(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), guidf.getHandle(), guid,
								new NativeSize(16)));
						o = guid.getObject();
					} finally {
						guidf.dispose();
						guid.dispose();
					}
					break;
				}
				// Other codes leave o null so the later fallbacks can try.
				default: {
					break;
				}
				}
			}
			// Nothing produced yet. Library object types become an NObject via toObject(NType,
			// ...), and non-handle types are looked up by native type pointer and the requested
			// cls.
			if (o == null) {
				if (nativeType.isObject()) {
					o = toObject(nativeType, attributes, format);
				} else if (!nativeType.isHandle()) {
					NTypeReg typeReg = NTypeMap.get(nativeType.getHandle().getPointer(), cls);
					if (typeReg != null) {
						// When the registration's type handle differs from the value's, the
						// registration's type is used for the read, so the bytes follow the
						// registered Java class's layout.
						if (!nativeType.getHandle().equals(typeReg.getTypeHandle())) {
							nativeType = NObject.fromHandle(typeReg.getTypeHandle(), false, true, NType.class);
						}
						if (nativeType.isEnum()) {
							IntByReference rV = new IntByReference();
							NStringWrapper f = new NStringWrapper(format);
							try {
								NResult.check(NValueToValue(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), rV, new NativeSize(4)));
								int v = rV.getValue();
								// ByteOrder is mapped through NIOTypes; other enums call the
								// registration's static factory by reflection. For a flags enum
								// read without SINGLE_VALUE, getSetMethod is used, which is how a
								// set encoded by fromObject comes back. Reflection failures are
								// rethrown unchecked.
								if (typeReg.getCls() == ByteOrder.class) {
									o = NIOTypes.getByteOrder(v);
								} else {
									try {
										if (nativeType.isFlagsEnum()
												&& !attributes.contains(NAttribute.SINGLE_VALUE)) {
											o = ((NEnumReg) typeReg).getGetSetMethod().invoke(null, v);
										} else {
											o = ((NEnumReg) typeReg).getGetMethod().invoke(null, v);
										}
									} catch (IllegalAccessException e) {
										throw new RuntimeException(e);
									} catch (IllegalArgumentException e) {
										throw new RuntimeException(e);
									} catch (InvocationTargetException e) {
										throw new RuntimeException(e);
									}
								}
							} finally {
								f.dispose();
							}
						} else if (nativeType.isStruct()) {
							// The native call fills a fresh data-class instance, and getObject
							// builds the Java value. disposeContent then runs even if getObject
							// throws, followed by the format wrapper's and the structure's
							// dispose.
							NStructureReg structureTypeReg = (NStructureReg) typeReg;
							NStructure<?> struct = null;
							try {
								struct = (NStructure<?>) structureTypeReg.getDataClass().newInstance();
							} catch (InstantiationException e) {
								throw new RuntimeException(e);
							} catch (IllegalAccessException e) {
								throw new RuntimeException(e);
							}
							try {
								NStringWrapper f = new NStringWrapper(format);
								try {
									NResult.check(NValueToValue(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), struct, new NativeSize(
											struct.size())));
									try {
										o = struct.getObject();
									} finally {
										struct.disposeContent();
									}
								} finally {
									f.dispose();
								}
							} finally {
								struct.dispose();
							}
						} else {
							// Reads by root width, using the same sign-neutral rule as creation.
							// The result is the boxed Byte, Short, Integer or Long of that width.
							NTypeCode rootTypeCode = nativeType.getRootTypeCode();
							boolean isSignNeutral = nativeType.isSignNeutral();
							NStringWrapper f = new NStringWrapper(format);
							try {
								if (rootTypeCode == NTypeCode.SBYTE || (isSignNeutral && rootTypeCode == NTypeCode.BYTE)) {
									ByteByReference rValue = new ByteByReference();
									NResult.check(NValueToValue(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue,
											new NativeSize(1)));
									o = rValue.getValue();
								} else if (rootTypeCode == NTypeCode.INT_16 || (isSignNeutral && rootTypeCode == NTypeCode.UINT_16)) {
									ShortByReference rValue = new ShortByReference();
									NResult.check(NValueToValue(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue,
											new NativeSize(2)));
									o = rValue.getValue();
								} else if (rootTypeCode == NTypeCode.INT_32 || (isSignNeutral && rootTypeCode == NTypeCode.UINT_32)) {
									IntByReference rValue = new IntByReference();
									NResult.check(NValueToValue(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue,
											new NativeSize(4)));
									o = rValue.getValue();
								} else if (rootTypeCode == NTypeCode.INT_64 || (isSignNeutral && rootTypeCode == NTypeCode.UINT_64)) {
									LongByReference rValue = new LongByReference();
									NResult.check(NValueToValue(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue,
											new NativeSize(8)));
									o = rValue.getValue();
								} else {
									throw new UnsupportedOperationException("Unexpected native type class");
								}
							} finally {
								f.dispose();
							}
						}
					}
				}
			}
			// Last resort: an NValue over this same handle, with both flags false, so the caller
			// gets the value itself back.
			if (o == null) {
				o = NObject.fromHandle(getHandle(), false, false, NValue.class);
			}
		}
		return o;
	}

	/**
	 * Returns a new NType that claims the returned handle. The handle is unreffed only if wrapping
	 * fails.
	 */
	public final NType getValueType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NValueGetValueType(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Reads the native flags int on each call and decodes it with NAttribute.getSet.
	 */
	public final EnumSet<NAttribute> getAttributes() {
		IntByReference rValue = new IntByReference();
		NResult.check(NValueGetAttributes(getHandle(), rValue));
		return NAttribute.getSet(rValue.getValue());
	}

	/**
	 * True when the value's free callback is the shared pointer free proc that fromObject's
	 * opaque-pointer path installs. The callback handle from the getter is freed in finally after
	 * the comparison.
	 */
	public final boolean isWrapper() {
		HNCallbackByReference rhValue = new HNCallbackByReference();
		NResult.check(NValueGetFree(getHandle(), rhValue));
		HNCallback hValue = rhValue.getValue();
		try {
			return NTypes.isPointerFreeProc(hValue);
		} finally {
			NTypes.free(hValue);
		}
	}

	/**
	 * Reads the pointer through the getter call, with no attributes or format involved, unlike
	 * toPointer, which goes through the conversion call.
	 */
	public final Pointer ptr() {
		PointerByReference rValue = new PointerByReference();
		NResult.check(NValueGetPtr(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Native size as reported, widened from NativeSize to long.
	 */
	public final long size() {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NValueGetSize(getHandle(), rValue));
		return rValue.getValue().longValue();
	}

	public final NTypeCode getTypeCode() {
		IntByReference rValue = new IntByReference();
		NResult.check(NValueGetTypeCode(getHandle(), rValue));
		return NTypeCode.get(rValue.getValue());
	}

	/**
	 * Uses the value's own attributes. For example, a DATE_TIME value whose attributes include
	 * GLOBAL but not LOCAL is read back as a UTC Date.
	 */
	public final Object toObject() {
		return toClassInternal(null, getAttributes(), null);
	}

	/**
	 * cls is required here, and the result of toClassInternal is cast to it. A conversion that
	 * ends in the NValue fallback therefore throws ClassCastException unless cls accepts NValue.
	 */
	public final <E> E toClass(Class<E> cls, EnumSet<NAttribute> attributes, String format) {
		if (cls == null) {
			throw new NullPointerException("cls");
		}
		return cls.cast(toClassInternal(cls, attributes, format));
	}

	public final <E> E toClass(Class<E> cls, EnumSet<NAttribute> attributes) {
		return toClass(cls, attributes, null);
	}

	public final <E> E toClass(Class<E> cls) {
		return toClass(cls, EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * The typed getters follow one pattern: reject null attributes, wrap the optional format
	 * string, call the conversion, check the status, and dispose the wrapper in finally. The
	 * overloads without attributes or format pass an empty set and null.
	 */
	public final byte toByte(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		ByteByReference rValue = new ByteByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			// Signed 8-bit conversion. toClassInternal casts this result up for unsigned byte
			// codes.
			NResult.check(NValueToSByte(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public final byte toByte(EnumSet<NAttribute> attributes) {
		return toByte(attributes, null);
	}

	public final byte toByte() {
		return toByte(EnumSet.noneOf(NAttribute.class), null);
	}

	public final short toShort(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		ShortByReference rValue = new ShortByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NValueToInt16(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public final short toShort(EnumSet<NAttribute> attributes) {
		return toShort(attributes, null);
	}

	public final short toShort() {
		return toShort(EnumSet.noneOf(NAttribute.class), null);
	}

	public final int toInteger(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		IntByReference rValue = new IntByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NValueToInt32(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public final int toInteger(EnumSet<NAttribute> attributes) {
		return toInteger(attributes, null);
	}

	public final int toInteger() {
		return toInteger(EnumSet.noneOf(NAttribute.class), null);
	}

	public final long toLong(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		LongByReference rValue = new LongByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NValueToInt64(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public final long toLong(EnumSet<NAttribute> attributes) {
		return toLong(attributes, null);
	}

	public final long toLong() {
		return toLong(EnumSet.noneOf(NAttribute.class), null);
	}

	public final float toFloat(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		FloatByReference rValue = new FloatByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NValueToSingle(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public final float toFloat(EnumSet<NAttribute> attributes) {
		return toFloat(attributes, null);
	}

	public final float toFloat() {
		return toFloat(EnumSet.noneOf(NAttribute.class), null);
	}

	public final double toDouble(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		DoubleByReference rValue = new DoubleByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NValueToDouble(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public final double toDouble(EnumSet<NAttribute> attributes) {
		return toDouble(attributes, null);
	}

	public final double toDouble() {
		return toDouble(EnumSet.noneOf(NAttribute.class), null);
	}

	public final boolean toBoolean(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		BooleanByReference rValue = new BooleanByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NValueToBoolean(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public final boolean toBoolean(EnumSet<NAttribute> attributes) {
		return toBoolean(attributes, null);
	}

	public final boolean toBoolean() {
		return toBoolean(EnumSet.noneOf(NAttribute.class), null);
	}

	public final NativeSize toNativeSize(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		NativeSizeByReference rValue = new NativeSizeByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			// Signed size conversion, used by toClassInternal for both size type codes.
			NResult.check(NValueToSSizeType(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public final NativeSize toNativeSize(EnumSet<NAttribute> attributes) {
		return toNativeSize(attributes, null);
	}

	public final NativeSize toNativeSize() {
		return toNativeSize(EnumSet.noneOf(NAttribute.class), null);
	}

	public final Pointer toPointer(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		PointerByReference rValue = new PointerByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NValueToPointer(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public final Pointer toPointer(EnumSet<NAttribute> attributes) {
		return toPointer(attributes, null);
	}

	public final Pointer toPointer() {
		return toPointer(EnumSet.noneOf(NAttribute.class), null);
	}

	public final int toResult(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		IntByReference rValue = new IntByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			// Counterpart of fromResult. The stored status is returned, while the conversion
			// call's own status is checked.
			NResult.check(NValueToResult(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public final int toResult(EnumSet<NAttribute> attributes) {
		return toResult(attributes, null);
	}

	public final int toResult() {
		return toResult(EnumSet.noneOf(NAttribute.class), null);
	}

	public final char toCharacter(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		char value;
		// NTypes.WCHAR_API selects the call. The wide call is read straight into a Java char; the
		// narrow call returns one byte, which is decoded with the default encoding before the
		// first char is taken.
		if (NTypes.WCHAR_API) {
			CharByReference rValue = new CharByReference();
			NStringWrapper f = new NStringWrapper(format);
			try {
				NResult.check(NValueToCharW(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
				value = rValue.getValue();
			} finally {
				f.dispose();
			}
		} else {
			ByteByReference rValue = new ByteByReference();
			NStringWrapper f = new NStringWrapper(format);
			try {
				NResult.check(NValueToCharA(getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue));
				value = NTypes.fromDefaultEncoding(new byte[] { rValue.getValue() })[0];
			} finally {
				f.dispose();
			}
		}
		return value;
	}

	public final char toCharacter(EnumSet<NAttribute> attributes) {
		return toCharacter(attributes, null);
	}

	public final char toCharacter() {
		return toCharacter(EnumSet.noneOf(NAttribute.class), null);
	}

	public final String toString(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNStringByReference rhValue = new HNStringByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			// The native string handle is converted to a Java String and then freed in its own
			// finally, inside the cleanup of the format wrapper.
			NResult.check(NValueToString(getHandle(), NTypes.getValue(attributes), f.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			try {
				return NTypes.toString(hValue);
			} finally {
				NTypes.free(hValue);
			}
		} finally {
			f.dispose();
		}
	}

	public final String toString(EnumSet<NAttribute> attributes) {
		return toString(attributes, null);
	}

	/**
	 * Converts to a library object of the given type. The returned NObject claims the handle, and
	 * the second fromHandle flag follows whether CACHE is in the attributes.
	 */
	public final NObject toObject(NType type, EnumSet<NAttribute> attributes, String format) {
		if (type == null) {
			throw new NullPointerException("type");
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NValueToObject(getHandle(), type.getHandle(), NTypes.getValue(attributes), f.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NObject value = NObject.fromHandle(hValue, true, attributes.contains(NAttribute.CACHE), NObject.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			f.dispose();
		}
	}

	public final NObject toObject(NType type, EnumSet<NAttribute> attributes) {
		return toObject(type, attributes, null);
	}

	public final NObject toObject(NType type) {
		return toObject(type, EnumSet.noneOf(NAttribute.class), null);
	}

	public final long toDuration(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		LongByReference rValue = new LongByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			// Reads the 8-byte time-span form and converts it with NTypes.toDuration, the inverse
			// of the step in fromDuration.
			NResult.check(NValueToValue(getHandle(), NTypes.nTimeSpanNativeTypeOf().getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue,
					new NativeSize(8)));
			return NTypes.toDuration(rValue.getValue());
		} finally {
			f.dispose();
		}
	}

	public final long toDuration(EnumSet<NAttribute> attributes) {
		return toDuration(attributes, null);
	}

	public final long toDuration() {
		return toDuration(EnumSet.noneOf(NAttribute.class), null);
	}

	/**
	 * Native entry points bound by Native.register in the static block, each returning an int
	 * status. The size argument passed with a value buffer must match it: 1, 2, 4 or 8 bytes, 16
	 * for the complex and GUID layouts, or the structure's own size.
	 */
	private static native int NKeyValuePairTypeOf(HNObjectByReference rhValue);

	private static native int NNameValuePairTypeOf(HNObjectByReference rhValue);

	private static native int NValueChangeType(HNObject srcValue, HNObject type, int attributes, HNString format, HNObjectByReference rhValue);

	/**
	 * The NValueCreate overloads differ only in the reference type of the source buffer, so one
	 * native function serves every fixed-size creation above.
	 */
	private static native <E> int NValueCreate(HNObject type, NStructure<E> value, NativeSize size, Pointer extra, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreate(HNObject type, ByteByReference value, NativeSize size, Pointer extra, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreate(HNObject type, IntByReference value, NativeSize size, Pointer extra, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreate(HNObject type, LongByReference value, NativeSize size, Pointer extra, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreate(HNObject type, ShortByReference value, NativeSize size, Pointer extra, int attributes, HNObjectByReference rhValue);

	/**
	 * Takes the object pointer together with the free, hash code and equality callbacks used by
	 * the opaque-pointer path.
	 */
	private static native int NValueCreateCustomN(Pointer pointer, HNCallback freeProc, HNCallback getHashCodeProc, HNCallback equalsProc, int attributes,
			HNObjectByReference rhValue);

	private static native int NValueCreateFromBoolean(boolean value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromCallback(HNObject typeHandle, HNCallback callback, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromChar(char value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromDouble(double value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromInt16(short value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromInt32(int value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromInt64(long value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromObject(HNObject typeHandle, HNObject value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromPointer(Pointer value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromResult(int value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromSByte(byte value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromSSizeType(NativeSize value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromSingle(float value, int attributes, HNObjectByReference rhValue);

	private static native int NValueCreateFromStringN(HNString value, int attributes, HNObjectByReference rhValue);

	private static native int NValueGetAttributes(HNObject handle, IntByReference rValue);

	private static native int NValueGetFree(HNObject handle, HNCallbackByReference rhValue);

	private static native int NValueGetPtr(HNObject handle, PointerByReference rValue);

	private static native int NValueGetSize(HNObject handle, NativeSizeByReference rValue);

	private static native int NValueGetTypeCode(HNObject handle, IntByReference rValue);

	private static native int NValueGetValueType(HNObject handle, HNObjectByReference rhValue);

	private static native int NValueToBoolean(HNObject handle, int attributes, HNString format, BooleanByReference rValue);

	private static native int NValueToCharA(HNObject handle, int attributes, HNString format, ByteByReference rValue);

	private static native int NValueToCharW(HNObject handle, int attributes, HNString format, CharByReference rValue);

	private static native int NValueToDouble(HNObject handle, int attributes, HNString format, DoubleByReference rValue);

	private static native int NValueToInt16(HNObject handle, int attributes, HNString format, ShortByReference rValue);

	private static native int NValueToInt32(HNObject handle, int attributes, HNString format, IntByReference rValue);

	private static native int NValueToInt64(HNObject handle, int attributes, HNString format, LongByReference rValue);

	private static native int NValueToObject(HNObject handle, HNObject type, int attributes, HNString format, HNObjectByReference rhValue);

	private static native int NValueToPointer(HNObject handle, int attributes, HNString format, PointerByReference rValue);

	private static native int NValueToResult(HNObject handle, int attributes, HNString format, IntByReference rValue);

	private static native int NValueToSByte(HNObject handle, int attributes, HNString format, ByteByReference rValue);

	private static native int NValueToSSizeType(HNObject handle, int attributes, HNString format, NativeSizeByReference rValue);

	private static native int NValueToSingle(HNObject handle, int attributes, HNString format, FloatByReference rValue);

	private static native int NValueToString(HNObject handle, int attributes, HNString format, HNStringByReference rhValue);

	/**
	 * The NValueToValue overloads fill a caller-provided buffer of the given size with the value
	 * converted to the given type.
	 */
	private static native <E> int NValueToValue(HNObject handle, HNObject type, int attributes, HNString format, NStructure<E> rValue, NativeSize size);

	private static native int NValueToValue(HNObject handle, HNObject type, int attributes, HNString format, ByteByReference rValue, NativeSize size);

	private static native int NValueToValue(HNObject handle, HNObject type, int attributes, HNString format, IntByReference rValue, NativeSize size);

	private static native int NValueToValue(HNObject handle, HNObject type, int attributes, HNString format, LongByReference rValue, NativeSize size);

	private static native int NValueToValue(HNObject handle, HNObject type, int attributes, HNString format, ShortByReference rValue, NativeSize size);

	private static native int NValueTypeOf(HNObjectByReference rhValue);

	static {
		// Binds the native methods declared above to the core library. Because this is in the
		// class initializer, it runs before any of them can be called.
		Native.register(NValue.class, NCore.NATIVE_LIBRARY);

		// Registers NValue's native type with a factory that wraps handles without claiming them,
		// along with the associated classes listed after it.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NValueTypeOf(rhValue);
			}
		}, NValue.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NValue(handle, false);
			}
		}, NArray.class, NAttribute.class, NPropertyBag.class);

		// Map.Entry is registered twice as a structure, once with key/value data and once with
		// name/value data, each tied to its own native type function.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NKeyValuePairTypeOf(rhValue);
			}
		}, Map.Entry.class, NKeyValuePairData.class);

		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NNameValuePairTypeOf(rhValue);
			}
		}, Map.Entry.class, NNameValuePairData.class);
	}

}
