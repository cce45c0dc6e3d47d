/*
 * Wraps a native array object behind a Java API. The static fromArray overloads copy Java arrays
 * into a newly created native array, choosing a native creation routine by element type, and the
 * to*Array, getValueAs* and iterator methods copy elements back out. The generic conversions
 * (fromArray(Class,...), getValue, toArray, toClassInternal) try stages in order: wrapped Java
 * objects, built-in simple types, native objects, registered enum, structure or integer-like
 * types, and finally generic element values. They return at the first stage that yields a non-null
 * result. Native calls return result codes checked through NResult.check, and temporary buffers,
 * format strings and callbacks are released in finally blocks. The static initializer binds the
 * native methods and registers the type with NTypeMap when the class loads.
 */
package com.pelnenor.lang;

import com.pelnenor.io.NIOTypes;
import com.pelnenor.jna.ByteOrderArray;
import com.pelnenor.jna.DateArray;
import com.pelnenor.jna.DurationArray;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NByteTypeArray;
import com.pelnenor.jna.NEnumArray;
import com.pelnenor.jna.NEnumSetArray;
import com.pelnenor.jna.NIntTypeArray;
import com.pelnenor.jna.NLongTypeArray;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NRationalArray;
import com.pelnenor.jna.NShortTypeArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.NativeArray;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.NativeSizeArray;
import com.pelnenor.jna.PointerArray;
import com.pelnenor.jna.StringArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.CharByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.jna.NComplexData;
import com.pelnenor.lang.jna.NRationalData;
import com.pelnenor.util.jna.NGUIDData;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.UUID;

/**
 * 
 * Represents array of elements.
 *
 */
public final class NArray extends NValue implements Iterable<Object> {

	static {
		// Binds the native methods declared in this class to the shared native library through JNA
		// direct mapping; the private static native calls below depend on this registration.
		Native.register(NArray.class, NCore.NATIVE_LIBRARY);

		// Registers NArray with the type map by pairing a callback that reports the native array
		// type with a factory that wraps a raw handle, so generic code can turn an array handle
		// into an NArray.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NArrayTypeOf(rhValue);
			}

		}, NArray.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Passes false for claimHandle, the same flag the private constructor forwards to
				// NValue.
				return new NArray(handle, false);
			}

		});
	}

	/*************************************************************************************************
	 * Internal static methods
	 *************************************************************************************************/

	static NArray fromArray(Class<?> cls, Object value, EnumSet<NAttribute> attributes, boolean autoAttributes) {
		// Central converter behind the generic fromArray overloads. cls may name the array type or
		// be null, in which case the runtime class of value is used. A null value yields null, and
		// a non-array class throws IllegalArgumentException.
		NArray array = null;
		if (value == null) {
			return array;
		}
		if (cls == null) {
			cls = value.getClass();
		}
		if (!cls.isArray()) {
			throw new IllegalArgumentException("values is not an array");
		}
		boolean isEnumSet = false;
		// The condition also reassigns cls to the component type, so every branch below works with
		// the element class, not the array class.
		if (EnumSet.class.isAssignableFrom(cls = cls.getComponentType())) {
			Class<?> enumClass = null;
			// Finds the single enum class shared by all non-null EnumSets, replacing empty sets by
			// their complement so that an element can be inspected. Sets of different enum
			// classes, or an array holding only nulls, leave enumClass null, and the array is then
			// handled as ordinary objects.
			for (EnumSet<?> es : (EnumSet<?>[]) (EnumSet<?>[]) value) {
				if (es != null) {
					if (es.isEmpty()) {
						es = EnumSet.complementOf(es);
					}
					Class<?> enumCls = es.iterator().next().getClass();
					if (enumClass == null) {
						enumClass = enumCls;
					} else if (enumCls != enumClass) {
						enumClass = null;
						break;
					}
				}
			}
			// Only enums deriving from NEnum switch to the EnumSet path. The element class then
			// becomes the enum class, so the registry lookup below finds its registration.
			if (enumClass != null && NEnum.class.isAssignableFrom(enumClass)) {
				cls = enumClass;
				isEnumSet = true;
			}
		}
		// Built-in simple types are dispatched to dedicated overloads or hand-packed buffers.
		// Anything not matched here falls through to the registry lookup after this block.
		if (NTypeMap.isSimple(cls)) {
			if (cls == byte.class) {
				return fromArray((byte[]) (byte[]) value, attributes);
			} else if (cls == short.class) {
				return fromArray((short[]) (short[]) value, attributes);
			} else if (cls == int.class) {
				return fromArray((int[]) (int[]) value, attributes);
			} else if (cls == long.class) {
				return fromArray((long[]) (long[]) value, attributes);
			} else if (cls == float.class) {
				return fromArray((float[]) (float[]) value, attributes);
			} else if (cls == double.class) {
				return fromArray((double[]) (double[]) value, attributes);
			} else if (cls == boolean.class) {
				return fromArray((boolean[]) (boolean[]) value, attributes);
			} else if (cls == NativeSize.class) {
				return fromArray((NativeSize[]) (NativeSize[]) value, attributes);
			} else if (cls == Pointer.class) {
				return fromArray((Pointer[]) (Pointer[]) value, attributes);
			} else if (cls == char.class) {
				return fromArray((char[]) (char[]) value, attributes);
			} else if (cls == String.class) {
				return fromArray((String[]) (String[]) value, attributes);
			} else if (cls == Date.class) {
				Date[] date = (Date[]) (Date[]) value;
				DateArray v = null;
				boolean isUTC;
				// UTC rule: with autoAttributes, GLOBAL is added and the dates are packed as UTC.
				// Otherwise UTC applies only when GLOBAL is present and LOCAL is not. For example,
				// {GLOBAL} gives UTC and {GLOBAL, LOCAL} gives local time.
				if (autoAttributes) {
					if (!attributes.contains(NAttribute.GLOBAL)) {
						// Clones before adding, so the caller's set is left unmodified.
						attributes = attributes.clone();
						attributes.add(NAttribute.GLOBAL);
					}
					isUTC = true;
				} else if (!attributes.contains(NAttribute.LOCAL) && attributes.contains(NAttribute.GLOBAL)) {
					isUTC = true;
				} else {
					isUTC = false;
				}
				try {
					// The DateArray packs the dates into a native buffer. Its size and length are
					// passed so the native side receives both the byte count and the element
					// count.
					v = new DateArray(date, isUTC);
					HNObjectByReference rhArray = new HNObjectByReference();
					// PROMOTE_VALUE is forced on for buffer-based creation, while the primitive
					// overloads below clear it.
					NResult.check(NArrayCreate(NTypes.nDateTimeNativeTypeOf().getHandle(), v, new NativeSize(v.size()), v.length(), NTypes.getValue(attributes)
							| NAttribute.PROMOTE_VALUE.getValue(), rhArray));
					HNObject hArray = rhArray.getValue();
					try {
						// The staging buffer is released once the native array exists, and dispose
						// runs in the outer finally even when creation fails.
						v.release();
						array = fromHandle(hArray, NArray.class);
						// Clearing the handle after wrapping means the finally passes null to
						// unref on success, and passes the raw handle only if fromHandle threw.
						hArray = null;
					} finally {
						unref(hArray);
					}
				} finally {
					if (v != null) {
						v.dispose();
						v = null;
					}
				}
				return array;
			} else if (cls == NRational.class) {
				NRational[] rational = (NRational[]) (NRational[]) value;
				NRationalArray v = null;
				try {
					// Rationals follow the same create, release, wrap and dispose sequence as the
					// dates above, under the native rational type handle.
					v = new NRationalArray(rational, false);
					HNObjectByReference rhArray = new HNObjectByReference();
					NResult.check(NArrayCreate(NRational.nativeTypeOf().getHandle(), v, new NativeSize(v.size()), v.length(), NTypes.getValue(attributes)
							| NAttribute.PROMOTE_VALUE.getValue(), rhArray));
					HNObject hArray = rhArray.getValue();
					try {
						v.release();
						array = fromHandle(hArray, NArray.class);
						hArray = null;
					} finally {
						unref(hArray);
					}
				} finally {
					if (v != null) {
						v.dispose();
						v = null;
					}
				}
				return array;
			} else if (cls == NComplex.class) {
				NComplex[] complex = (NComplex[]) (NComplex[]) value;
				NStructureArray<NComplex, NComplexData> v = null;
				try {
					// Complex values are packed through NStructureArray with the NComplexData
					// layout and created under the native complex type.
					v = new NStructureArray<NComplex, NComplexData>(NComplex.class, NComplexData.class, complex);
					HNObjectByReference rhArray = new HNObjectByReference();
					NResult.check(NArrayCreate(NComplex.nativeTypeOf().getHandle(), v, new NativeSize(v.size()), v.length(), NTypes.getValue(attributes)
							| NAttribute.PROMOTE_VALUE.getValue(), rhArray));
					HNObject hArray = rhArray.getValue();
					try {
						v.release();
						array = fromHandle(hArray, NArray.class);
						hArray = null;
					} finally {
						unref(hArray);
					}
				} finally {
					if (v != null) {
						v.dispose();
						v = null;
					}
				}
				return array;
			} else if (cls == UUID.class) {
				UUID[] complex = (UUID[]) (UUID[]) value;
				NStructureArray<UUID, NGUIDData> v = null;
				try {
					// UUIDs use the same structure-array path with the NGUIDData layout and the
					// native GUID type.
					v = new NStructureArray<UUID, NGUIDData>(UUID.class, NGUIDData.class, complex);
					HNObjectByReference rhArray = new HNObjectByReference();
					NResult.check(NArrayCreate(NTypes.nGuidNativeTypeOf().getHandle(), v, new NativeSize(v.size()), v.length(), NTypes.getValue(attributes)
							| NAttribute.PROMOTE_VALUE.getValue(), rhArray));
					HNObject hArray = rhArray.getValue();
					try {
						v.release();
						array = fromHandle(hArray, NArray.class);
						hArray = null;
					} finally {
						unref(hArray);
					}
				} finally {
					if (v != null) {
						v.dispose();
						v = null;
					}
				}
				return array;
			}
		}
		// Looks up the registration for the element class. nativeType stays null when the class
		// has no registration.
		NTypeReg typeReg = NTypeMap.get(cls);
		NType nativeType = typeReg == null ? null : NType.fromHandle(typeReg.getTypeHandle(), false, true, NType.class);
		// NObject elements go to the object-array overload. If no registration exists, the type
		// passed is null and that overload throws NullPointerException.
		if (NObject.class.isAssignableFrom(cls)) {
			array = fromArray(nativeType, (NObject[]) (NObject[]) value, attributes, autoAttributes);
		} else if (typeReg == null || nativeType.isHandle()) {
			// Elements without a native value type are passed as object pointers
			Pointer v = null;
			// Unregistered classes and handle types are stored as one pointer per element in a
			// zeroed block. The typeReg == null test comes first, so nativeType is not
			// dereferenced when it is null.
			final int length = Array.getLength(value);
			try {
				// Allocates Pointer.SIZE bytes per element. With three elements and 8-byte
				// pointers the block is 24 bytes, and the slots sit at offsets 0, 8 and 16, which
				// the loop tracks in l.
				v = NCore.calloc(Pointer.SIZE * length);
				int l = 0;
				for (int i = 0; i < length; i++) {
					// Each element is converted to an object pointer by NTypes and written into
					// its slot.
					v.setPointer(l, NTypes.getPointerForObject(Array.get(value, i)));
					l += Pointer.SIZE;
				}
				HNCallback hFree = null;
				HNCallback hGetHashCode = null;
				HNCallback hEquals = null;
				try {
					// The free, hash and equality callbacks are handed to the native custom array
					// together with the block. Their handles are freed in the finally whether or
					// not creation succeeds.
					hFree = NTypes.createCallback(NTypes.getPointerFreeProc(), (Object) null);
					hGetHashCode = NTypes.createCallback(NTypes.getPointerGetHashCodeProc(), (Object) null);
					hEquals = NTypes.createCallback(NTypes.getPointerEqualsProc(), (Object) null);
					HNObjectByReference rhArray = new HNObjectByReference();
					NResult.check(NArrayCreateCustomN(v, length, hFree, hGetHashCode, hEquals, NTypes.getValue(attributes) | NAttribute.PROMOTE_VALUE.getValue(),
							rhArray));
					// Clearing v once creation succeeds keeps the outer finally from freeing the
					// block and its element pointers, so they are freed here only when creation
					// fails.
					v = null;
					HNObject hArray = rhArray.getValue();
					try {
						array = fromHandle(hArray, NArray.class);
						hArray = null;
					} finally {
						unref(hArray);
					}
				} finally {
					NTypes.free(hFree);
					NTypes.free(hGetHashCode);
					NTypes.free(hEquals);
				}
			} finally {
				// Failure cleanup walks the same offsets as the fill loop and frees each object
				// pointer before the block itself.
				if (v != null) {
					int l = 0;
					for (int i = 0; i < length; i++) {
						NTypes.freeObjectPointer(v.getPointer(l));
						l += Pointer.SIZE;
					}
					NCore.free(v);
				}
			}
		} else {
			NativeArray<?> v = null;
			// Registered value types are packed into a typed native buffer chosen by kind: enum,
			// structure or integer-like type.
			if (nativeType.isEnum()) {
				// ByteOrder has its own buffer. EnumSet elements use the registration's set
				// getter, and plain enums use the single-value getter.
				if (cls == ByteOrder.class) {
					v = new ByteOrderArray((ByteOrder[]) (ByteOrder[]) value);
				} else if (isEnumSet) {
					v = new NEnumSetArray(cls, (EnumSet[]) (EnumSet[]) value, ((NEnumReg) typeReg).getGetSetMethod());
				} else {
					v = new NEnumArray(cls, (Enum[]) (Enum[]) value, ((NEnumReg) typeReg).getGetMethod());
				}
				// Attribute rule: SINGLE_VALUE is removed for EnumSet arrays and added for plain
				// elements of a flags enum. The set is cloned before either change.
				if (isEnumSet) {
					if (attributes.contains(NAttribute.SINGLE_VALUE)) {
						attributes = attributes.clone();
						attributes.remove(NAttribute.SINGLE_VALUE);
					}
				} else if (nativeType.isFlagsEnum() && !attributes.contains(NAttribute.SINGLE_VALUE)) {
					attributes = attributes.clone();
					attributes.add(NAttribute.SINGLE_VALUE);
				}
			} else if (nativeType.isStruct()) {
				// Structures are packed through the registration's public class and data class,
				// and the registration's dispose method is passed to the buffer.
				NStructureReg structureTypeReg = (NStructureReg) typeReg;
				v = new NStructureArray(structureTypeReg.getCls(), structureTypeReg.getDataClass(), (Object[]) (Object[]) value, structureTypeReg.getDisposeMethod());
			} else {
				// Integer-like types are chosen by root type code, and a sign-neutral type also
				// maps its unsigned code to the same width. For instance, a root of UINT_16 uses
				// NShortTypeArray only when sign-neutral, and otherwise reaches the
				// UnsupportedOperationException.
				final NTypeCode rootTypeCode = nativeType.getRootTypeCode();
				final boolean isSignNeutral = nativeType.isSignNeutral();
				if (rootTypeCode == NTypeCode.SBYTE || isSignNeutral && rootTypeCode == NTypeCode.BYTE) {
					v = new NByteTypeArray(typeReg.getCls(), (NByteType[]) (NByteType[]) value);
				} else if (rootTypeCode == NTypeCode.INT_16 || isSignNeutral && rootTypeCode == NTypeCode.UINT_16) {
					v = new NShortTypeArray(typeReg.getCls(), (NShortType[]) (NShortType[]) value);
				} else if (rootTypeCode == NTypeCode.INT_32 || isSignNeutral && rootTypeCode == NTypeCode.UINT_32) {
					v = new NIntTypeArray(typeReg.getCls(), (NIntType[]) (NIntType[]) value);
				} else if (rootTypeCode == NTypeCode.INT_64 || isSignNeutral && rootTypeCode == NTypeCode.UINT_64) {
					v = new NLongTypeArray(typeReg.getCls(), (NLongType[]) (NLongType[]) value);
				} else {
					throw new UnsupportedOperationException("Unexpected native type class");
				}
			}
			// Common creation path for the typed buffers above, in the same release, wrap and
			// dispose order as the built-in cases.
			try {
				HNObjectByReference rhArray = new HNObjectByReference();
				NResult.check(NArrayCreate(nativeType.getHandle(), v, new NativeSize(v.size()), v.length(), NTypes.getValue(attributes)
						| NAttribute.PROMOTE_VALUE.getValue(), rhArray));
				HNObject hArray = rhArray.getValue();
				try {
					v.release();
					array = fromHandle(hArray, NArray.class);
					hArray = null;
				} finally {
					unref(hArray);
				}
			} finally {
				// v needs no null test here, because every branch above either assigned it or
				// threw.
				v.dispose();
				v = null;
			}
		}
		return array;
	}

	private static NArray fromArray(NType type, NObject[] value, EnumSet<NAttribute> attributes, boolean autoAttributes) {
		// Builds an array of native objects under the given element type. Unlike the primitive
		// overloads, a null value is not short-circuited: it is passed on with NObject.class as
		// the element class.
		NArray array = null;
		if (type == null) {
			throw new NullPointerException("type");
		} else if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		NObjectArray v = null;
		// With autoAttributes, CACHE is added only when every element reports isRegistered. For
		// example, [registered, registered] adds CACHE, while [registered, unregistered] or
		// all-unregistered leaves attributes unchanged. An empty array skips the check.
		if (autoAttributes && value != null) {
			final int l = value.length;
			if (l != 0) {
				boolean isRegistered = value[0].isRegistered();
				for (int i = 1; i < l; i++) {
					// The ternary is true when this element's status differs from the first one.
					// On any mismatch the flag drops to false and the scan stops.
					if (value[i].isRegistered() ? !isRegistered : isRegistered) {
						isRegistered = false;
						break;
					}
				}
				if (isRegistered && !attributes.contains(NAttribute.CACHE)) {
					attributes = attributes.clone();
					attributes.add(NAttribute.CACHE);
				}
			}
		}
		try {
			// The element class comes from the Java array's component type, so an array of a
			// subclass keeps that subclass.
			v = new NObjectArray(value == null ? NObject.class : value.getClass().getComponentType(), value);
			HNObjectByReference rhArray = new HNObjectByReference();
			NResult.check(NArrayCreateFromObjectArray(type.getHandle(), v, v.length(), NTypes.getValue(attributes) | NAttribute.PROMOTE_VALUE.getValue(),
					rhArray));
			HNObject hArray = rhArray.getValue();
			try {
				v.release();
				array = fromHandle(hArray, NArray.class);
				hArray = null;
			} finally {
				unref(hArray);
			}
		} finally {
			if (v != null) {
				v.dispose();
				v = null;
			}
		}
		return array;
	}

	/*************************************************************************************************
	 * Public static methods
	 *************************************************************************************************/

	public static NType nativeTypeOf() {
		// Asks the native library for the type object that describes arrays and wraps it. hValue
		// is cleared after wrapping, so unref only sees the handle if wrapping fails.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NArrayTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		NType value;
		try {
			value = NType.fromHandle(hValue, true, true, NType.class);
			hValue = null;
		} finally {
			unref(hValue);
		}
		return value;
	}

	/**
	 * Explicit attributes are used as given, with autoAttributes off, so no GLOBAL or CACHE is
	 * added.
	 */
	public static NArray fromArray(Object value, EnumSet<NAttribute> attributes) {
		return fromArray(null, value, attributes, false);
	}

	public static NArray fromArray(Object value) {
		// Starts from an empty attribute set with autoAttributes on, which makes Date arrays UTC
		// and adds CACHE for fully registered NObject arrays.
		return fromArray(null, value, EnumSet.noneOf(NAttribute.class), true);
	}

	/**
	 * cls names the array class to dispatch on in place of value's runtime class.
	 */
	public static <E> NArray fromArray(Class<E> cls, E value, EnumSet<NAttribute> attributes) {
		return fromArray(cls, value, attributes, false);
	}

	public static <E> NArray fromArray(Class<E> cls, E value) {
		return fromArray(cls, value, EnumSet.noneOf(NAttribute.class), true);
	}

	public static NArray fromArray(byte[] value, EnumSet<NAttribute> attributes) {
		// The primitive overloads share one pattern. A null value returns null, null attributes
		// throws, and PROMOTE_VALUE is cleared before the Java array and its length are passed
		// straight to the native creator.
		NArray array = null;
		if (value == null) {
			return array;
		} else if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhArray = new HNObjectByReference();
		NResult.check(NArrayCreateFromSByteArray(value, value.length, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
		HNObject hArray = rhArray.getValue();
		try {
			array = fromHandle(hArray, NArray.class);
			hArray = null;
		} finally {
			unref(hArray);
		}
		return array;
	}

	public static NArray fromArray(byte[] value) {
		return fromArray(value, EnumSet.noneOf(NAttribute.class));
	}

	public static NArray fromArray(short[] value, EnumSet<NAttribute> attributes) {
		NArray array = null;
		if (value == null) {
			return array;
		} else if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhArray = new HNObjectByReference();
		NResult.check(NArrayCreateFromInt16Array(value, value.length, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
		HNObject hArray = rhArray.getValue();
		try {
			array = fromHandle(hArray, NArray.class);
			hArray = null;
		} finally {
			unref(hArray);
		}
		return array;
	}

	public static NArray fromArray(short[] value) {
		return fromArray(value, EnumSet.noneOf(NAttribute.class));
	}

	public static NArray fromArray(int[] value, EnumSet<NAttribute> attributes) {
		NArray array = null;
		if (value == null) {
			return array;
		} else if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhArray = new HNObjectByReference();
		NResult.check(NArrayCreateFromInt32Array(value, value.length, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
		HNObject hArray = rhArray.getValue();
		try {
			array = fromHandle(hArray, NArray.class);
			hArray = null;
		} finally {
			unref(hArray);
		}
		return array;
	}

	public static NArray fromArray(int[] value) {
		return fromArray(value, EnumSet.noneOf(NAttribute.class));
	}

	public static NArray fromArray(long[] value, EnumSet<NAttribute> attributes) {
		NArray array = null;
		if (value == null) {
			return array;
		} else if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhArray = new HNObjectByReference();
		NResult.check(NArrayCreateFromInt64Array(value, value.length, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
		HNObject hArray = rhArray.getValue();
		try {
			array = fromHandle(hArray, NArray.class);
			hArray = null;
		} finally {
			unref(hArray);
		}
		return array;
	}

	public static NArray fromArray(long[] value) {
		return fromArray(value, EnumSet.noneOf(NAttribute.class));
	}

	public static NArray fromArray(float[] value, EnumSet<NAttribute> attributes) {
		NArray array = null;
		if (value == null) {
			return array;
		} else if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhArray = new HNObjectByReference();
		NResult.check(NArrayCreateFromSingleArray(value, value.length, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
		HNObject hArray = rhArray.getValue();
		try {
			array = fromHandle(hArray, NArray.class);
			hArray = null;
		} finally {
			unref(hArray);
		}
		return array;
	}

	public static NArray fromArray(float[] value) {
		return fromArray(value, EnumSet.noneOf(NAttribute.class));
	}

	public static NArray fromArray(double[] value, EnumSet<NAttribute> attributes) {
		NArray array = null;
		if (value == null) {
			return array;
		} else if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhArray = new HNObjectByReference();
		NResult.check(NArrayCreateFromDoubleArray(value, value.length, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
		HNObject hArray = rhArray.getValue();
		try {
			array = fromHandle(hArray, NArray.class);
			hArray = null;
		} finally {
			unref(hArray);
		}
		return array;
	}

	public static NArray fromArray(double[] value) {
		return fromArray(value, EnumSet.noneOf(NAttribute.class));
	}

	public static NArray fromArray(boolean[] value, EnumSet<NAttribute> attributes) {
		NArray array = null;
		if (value == null) {
			return array;
		} else if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhArray = new HNObjectByReference();
		NResult.check(NArrayCreateFromBooleanArray(value, value.length, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
		HNObject hArray = rhArray.getValue();
		try {
			array = fromHandle(hArray, NArray.class);
			hArray = null;
		} finally {
			unref(hArray);
		}
		return array;
	}

	public static NArray fromArray(boolean[] value) {
		return fromArray(value, EnumSet.noneOf(NAttribute.class));
	}

	public static NArray fromArray(NativeSize[] value, EnumSet<NAttribute> attributes) {
		NArray array = null;
		if (value == null) {
			return array;
		} else if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		// NativeSize values are staged in a native buffer rather than passed as a primitive array.
		// The buffer is disposed in the finally whether or not creation succeeds.
		NativeSizeArray v = new NativeSizeArray(value, false);
		try {
			HNObjectByReference rhArray = new HNObjectByReference();
			NResult.check(NArrayCreateFromSSizeTypeArray(v, v.length(), NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
			HNObject hArray = rhArray.getValue();
			try {
				array = fromHandle(hArray, NArray.class);
				hArray = null;
			} finally {
				unref(hArray);
			}
		} finally {
			v.dispose();
			v = null;
		}
		return array;
	}

	public static NArray fromArray(NativeSize[] value) {
		return fromArray(value, EnumSet.noneOf(NAttribute.class));
	}

	public static NArray fromArray(Pointer[] value, EnumSet<NAttribute> attributes) {
		NArray array = null;
		if (value == null) {
			return array;
		} else if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		// Pointers are staged in a PointerArray and disposed after creation in the same way.
		PointerArray v = new PointerArray(value);
		try {
			HNObjectByReference rhArray = new HNObjectByReference();
			NResult.check(NArrayCreateFromPointerArray(v, v.length(), NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
			HNObject hArray = rhArray.getValue();
			try {
				array = fromHandle(hArray, NArray.class);
				hArray = null;
			} finally {
				unref(hArray);
			}
		} finally {
			v.dispose();
			v = null;
		}
		return array;
	}

	public static NArray fromArray(Pointer[] value) {
		return fromArray(value, EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * Same shape as the int[] overload, except that the values go to the result-array creator
	 * instead of the Int32 creator.
	 */
	public static NArray fromResultArray(int[] value, EnumSet<NAttribute> attributes) {
		NArray array = null;
		if (value == null) {
			return array;
		} else if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhArray = new HNObjectByReference();
		NResult.check(NArrayCreateFromResultArray(value, value.length, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
		HNObject hArray = rhArray.getValue();
		try {
			array = fromHandle(hArray, NArray.class);
			hArray = null;
		} finally {
			unref(hArray);
		}
		return array;
	}

	public static NArray fromResultArray(int[] value) {
		return fromResultArray(value, EnumSet.noneOf(NAttribute.class));
	}

	public static NArray fromArray(char[] value, EnumSet<NAttribute> attributes) {
		NArray array = null;
		if (value == null) {
			return array;
		} else if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhArray = new HNObjectByReference();
		// NTypes.WCHAR_API selects the wide-character creator. Otherwise the characters are first
		// converted to the default encoding, and the byte count of that encoding, not the char
		// count, is passed as length.
		if (NTypes.WCHAR_API) {
			NResult.check(NArrayCreateFromCharArrayW(value, value.length, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
		} else {
			byte[] v = NTypes.toDefaultEncoding(value);
			NResult.check(NArrayCreateFromCharArrayA(v, v.length, NTypes.getValue(attributes) & ~NAttribute.PROMOTE_VALUE.getValue(), rhArray));
		}
		HNObject hArray = rhArray.getValue();
		try {
			array = fromHandle(hArray, NArray.class);
			hArray = null;
		} finally {
			unref(hArray);
		}
		return array;
	}

	public static NArray fromArray(char[] value) {
		return fromArray(value, EnumSet.noneOf(NAttribute.class));
	}

	public static NArray fromArray(String[] value, EnumSet<NAttribute> attributes) {
		NArray array = null;
		if (value == null) {
			return array;
		} else if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		// Strings are staged in a StringArray. Unlike the other direct overloads, PROMOTE_VALUE is
		// set here, and the staging buffer is released after creation.
		StringArray v = new StringArray(value);
		try {
			HNObjectByReference rhArray = new HNObjectByReference();
			NResult.check(NArrayCreateFromStringArrayN(v, v.length(), NTypes.getValue(attributes) | NAttribute.PROMOTE_VALUE.getValue(), rhArray));
			HNObject hArray = rhArray.getValue();
			try {
				v.release();
				array = fromHandle(hArray, NArray.class);
				hArray = null;
			} finally {
				unref(hArray);
			}
		} finally {
			v.dispose();
			v = null;
		}
		return array;
	}

	public static NArray fromArray(String[] value) {
		return fromArray(value, EnumSet.noneOf(NAttribute.class));
	}

	public static NArray fromDurationArray(long[] value, EnumSet<NAttribute> attributes) {
		NArray array = null;
		if (value == null) {
			return array;
		} else if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		// long values are packed as durations and created under the native time-span type,
		// following the buffer pattern with PROMOTE_VALUE set.
		DurationArray v = new DurationArray(value);
		try {
			HNObjectByReference rhArray = new HNObjectByReference();
			NResult.check(NArrayCreate(NTypes.nTimeSpanNativeTypeOf().getHandle(), v, new NativeSize(v.size()), v.length(), NTypes.getValue(attributes)
					| NAttribute.PROMOTE_VALUE.getValue(), rhArray));
			HNObject hArray = rhArray.getValue();
			try {
				v.release();
				array = fromHandle(hArray, NArray.class);
				hArray = null;
			} finally {
				unref(hArray);
			}
		} finally {
			v.dispose();
			v = null;
		}
		return array;
	}

	public static NArray fromDurationArray(long[] value) {
		return fromDurationArray(value, EnumSet.noneOf(NAttribute.class));
	}

	/**
	 * Public entry for native object arrays. An explicit type is required, and autoAttributes is
	 * off, so CACHE is not inferred.
	 */
	public static NArray fromArray(NType type, NObject[] value, EnumSet<NAttribute> attributes) {
		return fromArray(type, value, attributes, false);
	}

	public static NArray fromArray(NType type, NObject[] value) {
		// With no attributes given, CACHE is added when all elements are registered.
		return fromArray(type, value, EnumSet.noneOf(NAttribute.class), true);
	}

	public static Object toArray(NArray value) {
		// A null array yields null. Otherwise the result is toArray() under the array's own
		// attributes.
		return value == null ? null : value.toArray();
	}

	/*************************************************************************************************
	 * Private constructors
	 *************************************************************************************************/

	private NArray(HNObject handle, boolean claimHandle) {
		// claimHandle is forwarded unchanged to NValue.
		super(handle, claimHandle);
	}

	/*************************************************************************************************
	 * Private methods
	 *************************************************************************************************/

	private Object getValueInternal(int index, Class<?> cls, EnumSet<NAttribute> attributes, String format) {
		// Converts one element to a Java value in stages and returns at the first non-null result:
		// wrapped Java object, built-in simple type, native object or registered value type, then
		// a generic NValue. When cls is given it picks the target native type; otherwise the
		// array's own value type is used.
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		Object value = null;
		// For a wrapper array each element is a pointer to a Java object, and cls.cast throws
		// ClassCastException when that object is not of cls.
		if (isWrapper()) {
			value = NTypes.getObjectFromPointer(getValueAsPointer(index));
			if (cls != null) {
				value = cls.cast(value);
			}
		}
		if (value != null) {
			return value;
		}
		NType nativeType;
		if (cls != null) {
			// Maps cls to a native type under the given attributes. A missing mapping is reported
			// as a failed cast.
			nativeType = NType.toNativeType(cls, attributes, false);
			if (nativeType == null) {
				throw new ClassCastException("No native type corresponding to the specified cls exists");
			}
		} else {
			nativeType = getValueType();
		}
		if (NTypeMap.isSimple(nativeType)) {
			// exactType is true when a class was requested or the array is sign-neutral. For
			// unsigned codes it reads through the same-width signed getter and widens with a cast;
			// otherwise it reads through the next wider getter. A BYTE element therefore becomes a
			// Short either way, and only the native read differs.
			boolean exactType = cls != null || getAttributes().contains(NAttribute.SIGN_NEUTRAL);
			switch (nativeType.getTypeCode()) {
				case BYTE:
					value = exactType ? (short) getValueAsByte(index, attributes, format) : getValueAsShort(index, attributes, format);
					break;
				case SBYTE:
					value = getValueAsByte(index, attributes, format);
					break;
				case UINT_16:
					value = exactType ? (int) getValueAsShort(index, attributes, format) : getValueAsInteger(index, attributes, format);
					break;
				case INT_16:
					value = getValueAsShort(index, attributes, format);
					break;
				case UINT_32:
					// The cast from int sign-extends, so with exactType a 32-bit read of -1
					// becomes -1L, not 4294967295.
					value = exactType ? (long) getValueAsInteger(index, attributes, format) : getValueAsLong(index, attributes, format);
					break;
				case INT_32:
					value = getValueAsInteger(index, attributes, format);
					break;
				case UINT_64:
				// UINT_64 has no wider Java type, so both 64-bit codes are read as long.
				case INT_64:
					value = getValueAsLong(index, attributes, format);
					break;
				case SINGLE:
					value = getValueAsFloat(index, attributes, format);
					break;
				case DOUBLE:
					value = getValueAsDouble(index, attributes, format);
					break;
				case BOOLEAN:
					value = getValueAsBoolean(index, attributes, format);
					break;
				case SIZE_TYPE:
				case SSIZE_TYPE:
					value = getValueAsNativeSize(index, attributes, format);
					break;
				case POINTER:
					value = getValueAsPointer(index, attributes, format);
					break;
				case RESULT:
					value = getValueAsResult(index, attributes, format);
					break;
				case ACHAR:
				case WCHAR:
					value = getValueAsCharacter(index, attributes, format);
					break;
				case STRING:
					value = getValueAsString(index, attributes, format);
					break;
				case TIME_SPAN:
					// Time spans come back as the raw long from the 64-bit getter, not converted
					// as in getValueAsDuration.
					value = getValueAsLong(index, attributes, format);
					break;
				case DATE_TIME: {
					// Reads the date as an 8-byte value and converts it with the same UTC rule
					// used on creation: UTC only when GLOBAL is set and LOCAL is not.
					LongByReference rDateTime = new LongByReference();
					NStringWrapper dtf = new NStringWrapper(format);
					try {
						NResult.check(NArrayGetValueAs(getHandle(), index, nativeType.getHandle(), NTypes.getValue(attributes), dtf.getHandle(), rDateTime,
								new NativeSize(8)));
						value = NTypes.toDate(rDateTime.getValue(), !attributes.contains(NAttribute.LOCAL) && attributes.contains(NAttribute.GLOBAL));
					} finally {
						dtf.dispose();
					}
					break;
				}
				case URATIONAL: {
					// Unsigned rationals are read by requesting the NRational native type rather
					// than nativeType, into the same data structure as signed ones.
					NRationalData ur = new NRationalData();
					NStringWrapper urf = new NStringWrapper(format);
					try {
						NResult.check(NArrayGetValueAs(getHandle(), index, NRational.nativeTypeOf().getHandle(), NTypes.getValue(attributes), urf.getHandle(), ur,
								new NativeSize(8)));
						value = ur.getObject();
					} finally {
						urf.dispose();
						// Both the format wrapper and the data structure are disposed whether or
						// not the read succeeds.
						ur.dispose();
					}
					break;
				}
				case RATIONAL: {
					NRationalData r = new NRationalData();
					NStringWrapper rf = new NStringWrapper(format);
					try {
						NResult.check(NArrayGetValueAs(getHandle(), index, nativeType.getHandle(), NTypes.getValue(attributes), rf.getHandle(), r,
								new NativeSize(8)));
						value = r.getObject();
					} finally {
						rf.dispose();
						r.dispose();
					}
					break;
				}
				case COMPLEX: {
					// Complex and GUID values are read into 16-byte data structures. The size
					// argument gives the native side the capacity of the destination.
					NComplexData c = new NComplexData();
					NStringWrapper cf = new NStringWrapper(format);
					try {
						NResult.check(NArrayGetValueAs(getHandle(), index, nativeType.getHandle(), NTypes.getValue(attributes), cf.getHandle(), c,
								new NativeSize(16)));
						value = c.getObject();
					} finally {
						cf.dispose();
						c.dispose();
					}
					break;
				}
				case GUID: {
					NGUIDData guid = new NGUIDData();
					NStringWrapper guidf = new NStringWrapper(format);
					try {
						NResult.check(NArrayGetValueAs(getHandle(), index, nativeType.getHandle(), NTypes.getValue(attributes), guidf.getHandle(), guid,
								new NativeSize(16)));
						value = guid.getObject();
					} finally {
						guidf.dispose();
						guid.dispose();
					}
					break;
				}
			}
		}
		// A simple type that matched no case leaves value null and falls through to the later
		// stages.
		if (value != null) {
			return value;
		}
		if (nativeType.isObject()) {
			// Elements of a native object type are returned as NObject through getValueAsObject.
			value = getValueAsObject(index, nativeType, attributes, format);
		} else if (!nativeType.isHandle()) {
			// The registry lookup is keyed on the raw type pointer plus cls. If the registration
			// names a different type handle, nativeType is replaced by the registered type, so the
			// read below uses it.
			NTypeReg typeReg = NTypeMap.get(nativeType.getHandle().getPointer(), cls);
			if (typeReg != null) {
				if (!nativeType.getHandle().equals(typeReg.getTypeHandle())) {
					nativeType = NType.fromHandle(typeReg.getTypeHandle(), false, true, NType.class);
				}
				if (nativeType.isEnum()) {
					// Enums are read as a 4-byte int. ByteOrder values are mapped by NIOTypes,
					// flags enums without SINGLE_VALUE go through the set getter, and all others
					// go through the single-value getter.
					IntByReference rV = new IntByReference();
					NStringWrapper f = new NStringWrapper(format);
					try {
						NResult.check(NArrayGetValueAs(getHandle(), index, nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), rV,
								new NativeSize(4)));
						int v = rV.getValue();
						if (typeReg.getCls() == ByteOrder.class) {
							value = NIOTypes.getByteOrder(v);
						} else {
							try {
								if (nativeType.isFlagsEnum() && !attributes.contains(NAttribute.SINGLE_VALUE)) {
									value = ((NEnumReg) typeReg).getGetSetMethod().invoke(null, v);
								} else {
									value = ((NEnumReg) typeReg).getGetMethod().invoke(null, v);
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
					NStructureReg structureTypeReg = (NStructureReg) typeReg;
					NStructure<?> struct = null;
					try {
						// A fresh data structure is instantiated for each read through
						// newInstance.
						struct = (NStructure<?>) structureTypeReg.getDataClass().newInstance();
					} catch (InstantiationException e) {
						throw new RuntimeException(e);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
					try {
						NStringWrapper f = new NStringWrapper(format);
						try {
							NResult.check(NArrayGetValueAs(getHandle(), index, nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), struct,
									new NativeSize(struct.size())));
							try {
								value = struct.getObject();
							} finally {
								// disposeContent runs right after getObject has built the Java
								// value, and the structure itself is disposed afterwards in the
								// outer finally.
								struct.disposeContent();
							}
						} finally {
							f.dispose();
						}
					} finally {
						struct.dispose();
					}
				} else {
					// Integer-like registered types are read at their root width of 1, 2, 4 or 8
					// bytes and wrapped by the registration's constructor. The sign-neutral
					// mapping is the same as on creation.
					final NTypeCode rootTypeCode = nativeType.getRootTypeCode();
					final boolean isSignNeutral = nativeType.isSignNeutral();
					NStringWrapper f = new NStringWrapper(format);
					try {
						if (rootTypeCode == NTypeCode.SBYTE || isSignNeutral && rootTypeCode == NTypeCode.BYTE) {
							ByteByReference rValue = new ByteByReference();
							NResult.check(NArrayGetValueAs(getHandle(), index, nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue,
									new NativeSize(1)));
							value = ((NByteTypeReg) typeReg).getConstructor().newInstance(rValue.getValue());
						} else if (rootTypeCode == NTypeCode.INT_16 || isSignNeutral && rootTypeCode == NTypeCode.UINT_16) {
							ShortByReference rValue = new ShortByReference();
							NResult.check(NArrayGetValueAs(getHandle(), index, nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue,
									new NativeSize(2)));
							value = ((NShortTypeReg) typeReg).getConstructor().newInstance(rValue.getValue());
						} else if (rootTypeCode == NTypeCode.INT_32 || isSignNeutral && rootTypeCode == NTypeCode.UINT_32) {
							IntByReference rValue = new IntByReference();
							NResult.check(NArrayGetValueAs(getHandle(), index, nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue,
									new NativeSize(4)));
							value = ((NIntTypeReg) typeReg).getConstructor().newInstance(rValue.getValue());
						} else if (rootTypeCode == NTypeCode.INT_64 || isSignNeutral && rootTypeCode == NTypeCode.UINT_64) {
							LongByReference rValue = new LongByReference();
							NResult.check(NArrayGetValueAs(getHandle(), index, nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue,
									new NativeSize(8)));
							value = ((NLongTypeReg) typeReg).getConstructor().newInstance(rValue.getValue());
						} else {
							throw new UnsupportedOperationException("Unexpected native type class");
						}
					} catch (InstantiationException e) {
						throw new RuntimeException(e);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					} catch (IllegalArgumentException e) {
						throw new RuntimeException(e);
					} catch (InvocationTargetException e) {
						throw new RuntimeException(e);
					} finally {
						f.dispose();
					}
				}
			}
		}
		if (value != null) {
			return value;
		}
		// Last resort: fetches the element as a native value object. hElement is cleared after
		// wrapping, so unref only sees it if wrapping fails.
		HNObjectByReference rhElement = new HNObjectByReference();
		NResult.check(NArrayGetValue(getHandle(), index, rhElement));
		HNObject hElement = rhElement.getValue();
		try {
			value = fromHandle(hElement, true, false, NValue.class);
			hElement = null;
		} finally {
			unref(hElement);
		}
		return value;
	}

	private Object toArrayInternal(Class<?> cls, EnumSet<NAttribute> attributes, String format) {
		// Whole-array counterpart of getValueInternal, with the same stage order. length is read
		// once up front and sizes every buffer below.
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		final int length = getLength();
		Object value = null;
		if (isWrapper()) {
			// Wrapper arrays become Object[]. When cls is a specific class, the objects are copied
			// into a new array of that element type, and cls.cast throws if any element does not
			// fit. A zero-length wrapper array still returns an empty, non-null array.
			Pointer[] ptrs = toPointerArray();
			Object[] objs = new Object[length];
			for (int i = 0; i < length; i++) {
				objs[i] = NTypes.getObjectFromPointer(ptrs[i]);
			}
			value = objs;
			if (cls != null && cls != Object.class) {
				Object newValue = Array.newInstance(cls, length);
				for (int i = 0; i < length; i++) {
					Array.set(newValue, i, cls.cast(Array.get(value, i)));
				}
				value = newValue;
			}
		}
		if (value != null) {
			return value;
		}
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
			// Same exactType rule as getValueInternal, applied to whole arrays. For example, a
			// UINT_16 array with no cls and no SIGN_NEUTRAL comes back as int[], but as short[]
			// when either is present.
			boolean exactType = cls != null || getAttributes().contains(NAttribute.SIGN_NEUTRAL);
			switch (nativeType.getTypeCode()) {
				case BYTE:
					value = exactType ? toByteArray(attributes, format) : toShortArray(attributes, format);
					break;
				case SBYTE:
					value = toByteArray(attributes, format);
					break;
				case UINT_16:
					value = exactType ? toShortArray(attributes, format) : toIntegerArray(attributes, format);
					break;
				case INT_16:
					value = toShortArray(attributes, format);
					break;
				case UINT_32:
					value = exactType ? toIntegerArray(attributes, format) : toLongArray(attributes, format);
					break;
				case INT_32:
					value = toIntegerArray(attributes, format);
					break;
				case UINT_64:
				case INT_64:
					value = toLongArray(attributes, format);
					break;
				case SINGLE:
					value = toFloatArray(attributes, format);
					break;
				case DOUBLE:
					value = toDoubleArray(attributes, format);
					break;
				case BOOLEAN:
					value = toBooleanArray(attributes, format);
					break;
				case SIZE_TYPE:
				case SSIZE_TYPE:
					value = toNativeSizeArray(attributes, format);
					break;
				case POINTER:
					value = toPointerArray(attributes, format);
					break;
				case RESULT:
					value = toResultArray(attributes, format);
					break;
				case ACHAR:
				case WCHAR:
					value = toCharacterArray(attributes, format);
					break;
				case STRING:
					value = toStringArray(attributes, format);
					break;
				case TIME_SPAN:
					value = toLongArray(attributes, format);
					break;
				case DATE_TIME: {
					// DATE_TIME, rationals, complex and GUID values are copied by one native call
					// into a typed buffer of length elements, then converted to a Java object
					// array before the buffer is disposed.
					DateArray dt = new DateArray(length, !attributes.contains(NAttribute.LOCAL) && attributes.contains(NAttribute.GLOBAL));
					try {
						NStringWrapper dtf = new NStringWrapper(format);
						try {
							NResult.check(NArrayCopyTo(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), dtf.getHandle(), dt, new NativeSize(dt.size()), dt.length()));
							value = dt.getObjectArray();
						} finally {
							dtf.dispose();
						}
					} finally {
						dt.dispose();
					}
					break;
				}
				case URATIONAL: {
					// As in getValueInternal, unsigned rationals are copied using the NRational
					// native type handle.
					NRationalArray ur = new NRationalArray(length, false);
					try {
						NStringWrapper urf = new NStringWrapper(format);
						try {
							NResult.check(NArrayCopyTo(getHandle(), NRational.nativeTypeOf().getHandle(), NTypes.getValue(attributes), urf.getHandle(), ur, new NativeSize(ur.size()),
									ur.length()));
							value = ur.getObjectArray();
						} finally {
							urf.dispose();
						}
					} finally {
						ur.dispose();
					}
					break;
				}
				case RATIONAL: {
					NRationalArray r = new NRationalArray(length, false);
					try {
						NStringWrapper rf = new NStringWrapper(format);
						try {
							NResult.check(NArrayCopyTo(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), rf.getHandle(), r, new NativeSize(r.size()),
									r.length()));
							value = r.getObjectArray();
						} finally {
							rf.dispose();
						}
					} finally {
						r.dispose();
					}
					break;
				}
				case COMPLEX: {
					// Complex and GUID buffers are created with length empty slots, which the copy
					// then fills.
					NStructureArray<NComplex, NComplexData> c = new NStructureArray<NComplex, NComplexData>(NComplex.class, NComplexData.class, length);
					try {
						NStringWrapper cf = new NStringWrapper(format);
						try {
							NResult.check(NArrayCopyTo(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), cf.getHandle(), c, new NativeSize(c.size()),
									c.length()));
							value = c.getObjectArray();
						} finally {
							cf.dispose();
						}
					} finally {
						c.dispose();
					}
					break;
				}
				case GUID: {
					NStructureArray<UUID, NGUIDData> guid = new NStructureArray<UUID, NGUIDData>(UUID.class, NGUIDData.class, length);
					try {
						NStringWrapper guidf = new NStringWrapper(format);
						try {
							NResult.check(NArrayCopyTo(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), guidf.getHandle(), guid, new NativeSize(guid.size()),
									guid.length()));
							value = guid.getObjectArray();
						} finally {
							guidf.dispose();
						}
					} finally {
						guid.dispose();
					}
					break;
				}
			}
		}
		if (value != null) {
			return value;
		}
		if (nativeType.isObject()) {
			// Native object arrays go through toObjectArrayInternal, with cls passed as the
			// element class.
			value = toObjectArrayInternal(cls, nativeType, attributes, format);
		} else if (!nativeType.isHandle()) {
			// Registered value types get a receiving buffer of the same kind used in fromArray.
			// Flags enums use the EnumSet buffer unless SINGLE_VALUE is requested.
			NTypeReg typeReg = NTypeMap.get(nativeType.getHandle().getPointer(), cls);
			if (typeReg != null) {
				NativeArray<?> v = null;
				if (nativeType.isEnum()) {
					if (typeReg.getCls() == ByteOrder.class) {
						v = new ByteOrderArray(length);
					} else if (nativeType.isFlagsEnum() && !attributes.contains(NAttribute.SINGLE_VALUE)) {
						v = new NEnumSetArray(cls, length, ((NEnumReg) typeReg).getGetSetMethod());
					} else {
						v = new NEnumArray(cls, length, ((NEnumReg) typeReg).getGetMethod());
					}
				} else if (nativeType.isStruct()) {
					NStructureReg structureTypeReg = (NStructureReg) typeReg;
					v = new NStructureArray(structureTypeReg.getCls(), structureTypeReg.getDataClass(), length, true, structureTypeReg.getDisposeMethod());
				} else {
					final NTypeCode rootTypeCode = nativeType.getRootTypeCode();
					final boolean isSignNeutral = nativeType.isSignNeutral();
					if (rootTypeCode == NTypeCode.SBYTE || isSignNeutral && rootTypeCode == NTypeCode.BYTE) {
						v = new NByteTypeArray(typeReg.getCls(), length, ((NByteTypeReg) typeReg).getConstructor());
					} else if (rootTypeCode == NTypeCode.INT_16 || isSignNeutral && rootTypeCode == NTypeCode.UINT_16) {
						v = new NShortTypeArray(typeReg.getCls(), length, ((NShortTypeReg) typeReg).getConstructor());
					} else if (rootTypeCode == NTypeCode.INT_32 || isSignNeutral && rootTypeCode == NTypeCode.UINT_32) {
						v = new NIntTypeArray(typeReg.getCls(), length, ((NIntTypeReg) typeReg).getConstructor());
					} else if (rootTypeCode == NTypeCode.INT_64 || isSignNeutral && rootTypeCode == NTypeCode.UINT_64) {
						v = new NLongTypeArray(typeReg.getCls(), length, ((NLongTypeReg) typeReg).getConstructor());
					} else {
						throw new UnsupportedOperationException("Unexpected native type class");
					}
				}
				try {
					NStringWrapper f = new NStringWrapper(format);
					try {
						// One native copy fills the whole buffer, and getObjectArray is called
						// inside the try, before dispose releases the buffer.
						NResult.check(NArrayCopyTo(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), v, new NativeSize(v.size()), v.length()));
						value = v.getObjectArray();
					} finally {
						f.dispose();
					}
				} finally {
					v.dispose();
					v = null;
				}
			}
		}
		if (value != null) {
			return value;
		}
		// The fallback builds an NValue[] by fetching each element separately, with one native
		// call per index.
		NValue[] array = new NValue[length];
		for (int i = 0; i < length; i++) {
			HNObjectByReference rhElement = new HNObjectByReference();
			NResult.check(NArrayGetValue(getHandle(), i, rhElement));
			HNObject hElement = rhElement.getValue();
			try {
				array[i] = fromHandle(hElement, true, false, NValue.class);
				hElement = null;
			} finally {
				unref(hElement);
			}
		}
		value = array;
		return value;
	}

	private NObject[] toObjectArrayInternal(Class<?> cls, NType nativeType, EnumSet<NAttribute> attributes, String format) {
		if (nativeType == null) {
			throw new NullPointerException("type");
		} else if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		// Without cls, the element class is taken from the registration of nativeType; with cls,
		// cls is used as given.
		final Class c = cls == null ? NTypeMap.get(nativeType.getHandle().getPointer(), null).getCls() : cls;
		// CACHE in attributes is passed to the receiving buffer, mirroring how getValueAsObject
		// passes it to fromHandle.
		NObjectArray value = new NObjectArray(c, getLength(), true, attributes.contains(NAttribute.CACHE));
		try {
			NStringWrapper f = new NStringWrapper(format);
			try {
				NResult.check(NArrayCopyToObjectArray(getHandle(), nativeType.getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length()));
				// The return expression is evaluated before both finally blocks run, so the
				// objects are extracted before the buffer is disposed.
				return (NObject[]) value.getObjectArray();
			} finally {
				f.dispose();
			}
		} finally {
			value.dispose();
			value = null;
		}
	}

	/*************************************************************************************************
	 * Internal methods
	 *************************************************************************************************/

	@Override
	protected Object toClassInternal(Class<?> cls, EnumSet<NAttribute> attributes, String format) {
		// A null class or an array class selects the element conversion, with the component type
		// as target. For example, String[].class converts to String[], and null uses the array's
		// own value type. Any other class is handled by NValue.
		return cls == null || cls.isArray() ? toArrayInternal((cls != null) ? cls.getComponentType() : cls, attributes, format) : super.toClassInternal(cls, attributes, format);
	}

	/*************************************************************************************************
	 * Public methods
	 *************************************************************************************************/

	public int getLength() {
		// Queries the element count from the native array on every call. The typed copy methods
		// size their buffers from this value.
		IntByReference rValue = new IntByReference();
		NResult.check(NArrayGetLength(getHandle(), rValue));
		return rValue.getValue();
	}

	public Object toArray() {
		// Uses the array's own attributes, so flags set on it such as SIGN_NEUTRAL, GLOBAL or
		// SINGLE_VALUE shape the conversion.
		return toArrayInternal(null, getAttributes(), null);
	}

	public Object toArray(Class<?> cls, EnumSet<NAttribute> attributes, String format) {
		// cls names the element class, not the array class; toClassInternal is the path that takes
		// an array class. A null cls is rejected here, unlike in toArray().
		if (cls == null) {
			throw new NullPointerException("cls");
		}
		return toArrayInternal(cls, attributes, format);
	}

	public Object toArray(Class<?> cls, EnumSet<NAttribute> attributes) {
		return toArray(cls, attributes, null);
	}

	public Object toArray(Class<?> cls) {
		// Starts from an empty attribute set rather than the array's own attributes.
		return toArray(cls, EnumSet.noneOf(NAttribute.class), null);
	}

	public byte[] toByteArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		// Typed copies size a Java array from getLength and let the native side fill it. The
		// format string is wrapped before the call and disposed afterwards.
		byte[] value = new byte[getLength()];
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayCopyToSByteArray(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length));
		} finally {
			f.dispose();
		}
		return value;
	}

	public byte[] toByteArray(EnumSet<NAttribute> attributes) {
		return toByteArray(attributes, null);
	}

	public byte[] toByteArray() {
		return toByteArray(EnumSet.noneOf(NAttribute.class), null);
	}

	public short[] toShortArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		short[] value = new short[getLength()];
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayCopyToInt16Array(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length));
		} finally {
			f.dispose();
		}
		return value;
	}

	public short[] toShortArray(EnumSet<NAttribute> attributes) {
		return toShortArray(attributes, null);
	}

	public short[] toShortArray() {
		return toShortArray(EnumSet.noneOf(NAttribute.class), null);
	}

	public int[] toIntegerArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		int[] value = new int[getLength()];
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayCopyToInt32Array(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length));
		} finally {
			f.dispose();
		}
		return value;
	}

	public int[] toIntegerArray(EnumSet<NAttribute> attributes) {
		return toIntegerArray(attributes, null);
	}

	public int[] toIntegerArray() {
		return toIntegerArray(EnumSet.noneOf(NAttribute.class), null);
	}

	public long[] toLongArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		long[] value = new long[getLength()];
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayCopyToInt64Array(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length));
		} finally {
			f.dispose();
		}
		return value;
	}

	public long[] toLongArray(EnumSet<NAttribute> attributes) {
		return toLongArray(attributes, null);
	}

	public long[] toLongArray() {
		return toLongArray(EnumSet.noneOf(NAttribute.class), null);
	}

	public float[] toFloatArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		float[] value = new float[getLength()];
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayCopyToSingleArray(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length));
		} finally {
			f.dispose();
		}
		return value;
	}

	public float[] toFloatArray(EnumSet<NAttribute> attributes) {
		return toFloatArray(attributes, null);
	}

	public float[] toFloatArray() {
		return toFloatArray(EnumSet.noneOf(NAttribute.class), null);
	}

	public double[] toDoubleArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		double[] value = new double[getLength()];
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayCopyToDoubleArray(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length));
		} finally {
			f.dispose();
		}
		return value;
	}

	public double[] toDoubleArray(EnumSet<NAttribute> attributes) {
		return toDoubleArray(attributes, null);
	}

	public double[] toDoubleArray() {
		return toDoubleArray(EnumSet.noneOf(NAttribute.class), null);
	}

	public boolean[] toBooleanArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		boolean[] value = new boolean[getLength()];
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayCopyToBooleanArray(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length));
		} finally {
			f.dispose();
		}
		return value;
	}

	public boolean[] toBooleanArray(EnumSet<NAttribute> attributes) {
		return toBooleanArray(attributes, null);
	}

	public boolean[] toBooleanArray() {
		return toBooleanArray(EnumSet.noneOf(NAttribute.class), null);
	}

	public NativeSize[] toNativeSizeArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		// NativeSize elements need a native receiving buffer. getObjectArray is evaluated in the
		// return before the finally blocks dispose the buffer.
		NativeSizeArray value = new NativeSizeArray(getLength(), false);
		try {
			NStringWrapper f = new NStringWrapper(format);
			try {
				NResult.check(NArrayCopyToSSizeTypeArray(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length()));
				return value.getObjectArray();
			} finally {
				f.dispose();
			}
		} finally {
			value.dispose();
			value = null;
		}
	}

	public NativeSize[] toNativeSizeArray(EnumSet<NAttribute> attributes) {
		return toNativeSizeArray(attributes, null);
	}

	public NativeSize[] toNativeSizeArray() {
		return toNativeSizeArray(EnumSet.noneOf(NAttribute.class), null);
	}

	public Pointer[] toPointerArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		// Pointer copies follow the same buffer pattern as toNativeSizeArray.
		PointerArray value = new PointerArray(getLength());
		try {
			NStringWrapper f = new NStringWrapper(format);
			try {
				NResult.check(NArrayCopyToPointerArray(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length()));
				return value.getObjectArray();
			} finally {
				f.dispose();
			}
		} finally {
			value.dispose();
			value = null;
		}
	}

	public Pointer[] toPointerArray(EnumSet<NAttribute> attributes) {
		return toPointerArray(attributes, null);
	}

	public Pointer[] toPointerArray() {
		return toPointerArray(EnumSet.noneOf(NAttribute.class), null);
	}

	public int[] toResultArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		// Result codes are copied into a plain int[], the counterpart of fromResultArray.
		int[] value = new int[getLength()];
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayCopyToResultArray(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length));
		} finally {
			f.dispose();
		}
		return value;
	}

	public int[] toResultArray(EnumSet<NAttribute> attributes) {
		return toResultArray(attributes, null);
	}

	public int[] toResultArray() {
		return toResultArray(EnumSet.noneOf(NAttribute.class), null);
	}

	public char[] toCharacterArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		NStringWrapper f = new NStringWrapper(format);
		try {
			// The wide API fills a char[] directly. Otherwise getLength bytes are copied and
			// decoded from the default encoding.
			if (NTypes.WCHAR_API) {
				char[] value = new char[getLength()];
				NResult.check(NArrayCopyToCharArrayW(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length));
				return value;
			} else {
				byte[] value = new byte[getLength()];
				NResult.check(NArrayCopyToCharArrayA(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length));
				return NTypes.fromDefaultEncoding(value);
			}
		} finally {
			f.dispose();
		}
	}

	public char[] toCharacterArray(EnumSet<NAttribute> attributes) {
		return toCharacterArray(attributes, null);
	}

	public char[] toCharacterArray() {
		return toCharacterArray(EnumSet.noneOf(NAttribute.class), null);
	}

	public String[] toStringArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		// Strings are copied into a StringArray buffer and turned into a String[] before the
		// buffer is disposed.
		StringArray value = new StringArray(getLength());
		try {
			NStringWrapper f = new NStringWrapper(format);
			try {
				NResult.check(NArrayCopyToStringArray(getHandle(), NTypes.getValue(attributes), f.getHandle(), value, value.length()));
				return value.getObjectArray();
			} finally {
				f.dispose();
			}
		} finally {
			value.dispose();
			value = null;
		}
	}

	public String[] toStringArray(EnumSet<NAttribute> attributes) {
		return toStringArray(attributes, null);
	}

	public String[] toStringArray() {
		return toStringArray(EnumSet.noneOf(NAttribute.class), null);
	}

	public NObject[] toObjectArray(NType type, EnumSet<NAttribute> attributes, String format) {
		// Passes a null class, so the element class comes from the registration of type.
		return toObjectArrayInternal(null, type, attributes, format);
	}

	public NObject[] toObjectArray(NType type, EnumSet<NAttribute> attributes) {
		return toObjectArray(type, attributes, null);
	}

	public NObject[] toObjectArray(NType type) {
		return toObjectArray(type, EnumSet.noneOf(NAttribute.class), null);
	}

	public long[] toDurationArray(EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		// Durations are copied under the native time-span type and read back through getLongArray,
		// mirroring fromDurationArray.
		DurationArray value = new DurationArray(getLength());
		try {
			NStringWrapper f = new NStringWrapper(format);
			try {
				NResult.check(NArrayCopyTo(getHandle(), NTypes.nTimeSpanNativeTypeOf().getHandle(), NTypes.getValue(attributes), f.getHandle(), value, new NativeSize(value
						.size()), value.length()));
				return value.getLongArray();
			} finally {
				f.dispose();
			}
		} finally {
			value.dispose();
			value = null;
		}
	}

	public long[] toDurationArray(EnumSet<NAttribute> attributes) {
		return toDurationArray(attributes, null);
	}

	public long[] toDurationArray() {
		return toDurationArray(EnumSet.noneOf(NAttribute.class), null);
	}

	public Object getValue(int index) {
		// Uses the array's own attributes and no format; the iterator applies this same conversion
		// to each element.
		return getValueInternal(index, null, getAttributes(), null);
	}

	public <E> E getValueAs(int index, Class<E> cls, EnumSet<NAttribute> attributes, String format) {
		if (cls == null) {
			throw new NullPointerException("cls");
		}
		// cls selects the target native type inside getValueInternal, and the cast then checks the
		// returned value against cls.
		return cls.cast(getValueInternal(index, cls, attributes, format));
	}

	public <E> E getValueAs(int index, Class<E> cls, EnumSet<NAttribute> attributes) {
		return getValueAs(index, cls, attributes, null);
	}

	public <E> E getValueAs(int index, Class<E> cls) {
		return getValueAs(index, cls, EnumSet.noneOf(NAttribute.class), null);
	}

	public byte getValueAsByte(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		// The single-element getters share one shape: wrap the format, let the native getter write
		// into a by-reference holder, check the result, and dispose the wrapper in a finally even
		// when the check throws.
		ByteByReference rValue = new ByteByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsSByte(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public byte getValueAsByte(int index, EnumSet<NAttribute> attributes) {
		return getValueAsByte(index, attributes, null);
	}

	public byte getValueAsByte(int index) {
		return getValueAsByte(index, EnumSet.noneOf(NAttribute.class), null);
	}

	public short getValueAsShort(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		ShortByReference rValue = new ShortByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsInt16(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public short getValueAsShort(int index, EnumSet<NAttribute> attributes) {
		return getValueAsShort(index, attributes, null);
	}

	public short getValueAsShort(int index) {
		return getValueAsShort(index, EnumSet.noneOf(NAttribute.class), null);
	}

	public int getValueAsInteger(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		IntByReference rValue = new IntByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsInt32(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public int getValueAsInteger(int index, EnumSet<NAttribute> attributes) {
		return getValueAsInteger(index, attributes, null);
	}

	public int getValueAsInteger(int index) {
		return getValueAsInteger(index, EnumSet.noneOf(NAttribute.class), null);
	}

	public long getValueAsLong(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		LongByReference rValue = new LongByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsInt64(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public long getValueAsLong(int index, EnumSet<NAttribute> attributes) {
		return getValueAsLong(index, attributes, null);
	}

	public long getValueAsLong(int index) {
		return getValueAsLong(index, EnumSet.noneOf(NAttribute.class), null);
	}

	public float getValueAsFloat(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		FloatByReference rValue = new FloatByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsSingle(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public float getValueAsFloat(int index, EnumSet<NAttribute> attributes) {
		return getValueAsFloat(index, attributes, null);
	}

	public float getValueAsFloat(int index) {
		return getValueAsFloat(index, EnumSet.noneOf(NAttribute.class), null);
	}

	public double getValueAsDouble(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		DoubleByReference rValue = new DoubleByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsDouble(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public double getValueAsDouble(int index, EnumSet<NAttribute> attributes) {
		return getValueAsDouble(index, attributes, null);
	}

	public double getValueAsDouble(int index) {
		return getValueAsDouble(index, EnumSet.noneOf(NAttribute.class), null);
	}

	public boolean getValueAsBoolean(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		BooleanByReference rValue = new BooleanByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsBoolean(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public boolean getValueAsBoolean(int index, EnumSet<NAttribute> attributes) {
		return getValueAsBoolean(index, attributes, null);
	}

	public boolean getValueAsBoolean(int index) {
		return getValueAsBoolean(index, EnumSet.noneOf(NAttribute.class), null);
	}

	public NativeSize getValueAsNativeSize(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		NativeSizeByReference rValue = new NativeSizeByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsSSizeType(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public NativeSize getValueAsNativeSize(int index, EnumSet<NAttribute> attributes) {
		return getValueAsNativeSize(index, attributes, null);
	}

	public NativeSize getValueAsNativeSize(int index) {
		return getValueAsNativeSize(index, EnumSet.noneOf(NAttribute.class), null);
	}

	public Pointer getValueAsPointer(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		PointerByReference rValue = new PointerByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsPointer(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public Pointer getValueAsPointer(int index, EnumSet<NAttribute> attributes) {
		return getValueAsPointer(index, attributes, null);
	}

	public Pointer getValueAsPointer(int index) {
		return getValueAsPointer(index, EnumSet.noneOf(NAttribute.class), null);
	}

	public int getValueAsResult(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		IntByReference rValue = new IntByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsResult(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));
			return rValue.getValue();
		} finally {
			f.dispose();
		}
	}

	public int getValueAsResult(int index, EnumSet<NAttribute> attributes) {
		return getValueAsResult(index, attributes, null);
	}

	public int getValueAsResult(int index) {
		return getValueAsResult(index, EnumSet.noneOf(NAttribute.class), null);
	}

	public char getValueAsCharacter(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		char value;
		// The narrow path reads one byte, decodes it on its own, and takes the first decoded char.
		if (NTypes.WCHAR_API) {
			CharByReference rValue = new CharByReference();
			NStringWrapper f = new NStringWrapper(format);
			try {
				NResult.check(NArrayGetValueAsCharW(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));
				value = rValue.getValue();
			} finally {
				f.dispose();
			}
		} else {
			ByteByReference rValue = new ByteByReference();
			NStringWrapper f = new NStringWrapper(format);
			try {
				NResult.check(NArrayGetValueAsCharA(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rValue));
				value = NTypes.fromDefaultEncoding(new byte[] { rValue.getValue() })[0];
			} finally {
				f.dispose();
			}
		}
		return value;
	}

	public char getValueAsCharacter(int index, EnumSet<NAttribute> attributes) {
		return getValueAsCharacter(index, attributes, null);
	}

	public char getValueAsCharacter(int index) {
		return getValueAsCharacter(index, EnumSet.noneOf(NAttribute.class), null);
	}

	public String getValueAsString(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNStringByReference rhValue = new HNStringByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsString(getHandle(), index, NTypes.getValue(attributes), f.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			// The native string handle is converted to a Java String and then freed in the
			// finally, whether or not the conversion succeeded.
			try {
				return NTypes.toString(hValue);
			} finally {
				NTypes.free(hValue);
			}
		} finally {
			f.dispose();
		}
	}

	public String getValueAsString(int index, EnumSet<NAttribute> attributes) {
		return getValueAsString(index, attributes, null);
	}

	public NObject getValueAsObject(int index, NType type, EnumSet<NAttribute> attributes, String format) {
		if (type == null) {
			throw new NullPointerException("type");
		} else if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			NResult.check(NArrayGetValueAsObject(getHandle(), index, type.getHandle(), NTypes.getValue(attributes), f.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			NObject value;
			try {
				// CACHE in attributes is passed to fromHandle. hValue is cleared after wrapping,
				// so unref only releases it if wrapping fails.
				value = fromHandle(hValue, true, attributes.contains(NAttribute.CACHE), NObject.class);
				hValue = null;
			} finally {
				unref(hValue);
			}
			return value;
		} finally {
			f.dispose();
		}
	}

	public NObject getValueAsObject(int index, NType type, EnumSet<NAttribute> attributes) {
		return getValueAsObject(index, type, attributes, null);
	}

	public NObject getValueAsObject(int index, NType type) {
		return getValueAsObject(index, type, EnumSet.noneOf(NAttribute.class), null);
	}

	public long getValueAsDuration(int index, EnumSet<NAttribute> attributes, String format) {
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		LongByReference rValue = new LongByReference();
		NStringWrapper f = new NStringWrapper(format);
		try {
			// Reads the element as an 8-byte time span and converts it with NTypes.toDuration,
			// unlike the TIME_SPAN case in getValueInternal, which returns the raw value.
			NResult.check(NArrayGetValueAs(getHandle(), index, NTypes.nTimeSpanNativeTypeOf().getHandle(), NTypes.getValue(attributes), f.getHandle(), rValue, new NativeSize(8)));
			return NTypes.toDuration(rValue.getValue());
		} finally {
			f.dispose();
		}
	}

	public long getValueAsDuration(int index, EnumSet<NAttribute> attributes) {
		return getValueAsDuration(index, attributes, null);
	}

	public long getValueAsDuration(int index) {
		return getValueAsDuration(index, EnumSet.noneOf(NAttribute.class), null);
	}

	@Override
	public Iterator<Object> iterator() {
		// Each call returns a fresh iterator whose length is fixed when it is created.
		return new ArrayIterator();
	}

	private class ArrayIterator implements Iterator<Object> {

		/**
		 * Element count captured at construction; it is not refreshed if the native array's length
		 * changes afterwards.
		 */
		private int length;
		/**
		 * Index of the next element to return, running from 0 up to length.
		 */
		private int position;

		public ArrayIterator() {
			this.length = NArray.this.getLength();
			this.position = 0;
		}

		@Override
		public boolean hasNext() {
			// The != test works because position starts at 0, advances by one per next call, and
			// next refuses to move past length.
			return position != length;
		}

		@Override
		public Object next() {
			if (position == length) {
				throw new NoSuchElementException();
			}
			// Elements are converted lazily, with one native read per next call through getValue.
			Object value = NArray.this.getValue(position);
			position++;
			return value;
		}

		@Override
		public void remove() {
			// Removal is not supported, so the iterator is read-only.
			throw new UnsupportedOperationException();
		}

	}

	/*************************************************************************************************
	 * Native methods
	 *************************************************************************************************/

	private static native int NArrayCopyTo(HNObject handle, HNObject typeHandle, int attributes, HNString format, DateArray values, NativeSize size, int length);

	private static native int NArrayCopyTo(HNObject handle, HNObject typeHandle, int attributes, HNString format, DurationArray values, NativeSize size, int length);

	private static native int NArrayCopyTo(HNObject handle, HNObject typeHandle, int attributes, HNString format, NRationalArray values, NativeSize size, int length);

	/**
	 * The copy overloads differ only in the buffer type JNA marshals. This generic one serves the
	 * structure, enum and integer-like buffers used by toArrayInternal.
	 */
	private static native int NArrayCopyTo(HNObject handle, HNObject typeHandle, int attributes, HNString format, NativeArray<?> values, NativeSize size, int length);

	private static native int NArrayCopyToBooleanArray(HNObject handle, int attributes, HNString format, boolean[] values, int length);

	private static native int NArrayCopyToCharArrayA(HNObject handle, int attributes, HNString format, byte[] values, int length);

	private static native int NArrayCopyToCharArrayW(HNObject handle, int attributes, HNString format, char[] values, int length);

	private static native int NArrayCopyToDoubleArray(HNObject handle, int attributes, HNString format, double[] values, int length);

	private static native int NArrayCopyToInt16Array(HNObject handle, int attributes, HNString format, short[] values, int length);

	private static native int NArrayCopyToInt32Array(HNObject handle, int attributes, HNString format, int[] values, int length);

	private static native int NArrayCopyToInt64Array(HNObject handle, int attributes, HNString format, long[] values, int length);

	private static native int NArrayCopyToObjectArray(HNObject handle, HNObject typeHandle, int attributes, HNString format, NObjectArray<?> values, int length);

	private static native int NArrayCopyToPointerArray(HNObject handle, int attributes, HNString format, PointerArray values, int length);

	private static native int NArrayCopyToResultArray(HNObject handle, int attributes, HNString format, int[] values, int length);

	private static native int NArrayCopyToSByteArray(HNObject handle, int attributes, HNString format, byte[] values, int length);

	private static native int NArrayCopyToSSizeTypeArray(HNObject handle, int attributes, HNString format, NativeSizeArray values, int length);

	private static native int NArrayCopyToSingleArray(HNObject handle, int attributes, HNString format, float[] values, int length);

	private static native int NArrayCopyToStringArray(HNObject handle, int attributes, HNString format, StringArray values, int length);

	/**
	 * size is the buffer's byte size and length its element count; callers take them from the
	 * buffer's size() and length().
	 */
	private static native int NArrayCreate(HNObject typeHandle, DateArray values, NativeSize size, int length, int attributes, HNObjectByReference result);

	private static native int NArrayCreate(HNObject typeHandle, DurationArray values, NativeSize size, int length, int attributes, HNObjectByReference result);

	private static native int NArrayCreate(HNObject typeHandle, NRationalArray values, NativeSize size, int length, int attributes, HNObjectByReference result);

	private static native int NArrayCreate(HNObject typeHandle, NativeArray<?> values, NativeSize size, int length, int attributes, HNObjectByReference result);

	/**
	 * Takes a raw pointer block with free, hash and equality callbacks. In this class it is called
	 * only from the object-pointer branch of fromArray.
	 */
	private static native int NArrayCreateCustomN(Pointer values, int length, HNCallback hFree, HNCallback hGetHashCode, HNCallback hEquals, int attributes,
			HNObjectByReference result);

	private static native int NArrayCreateFromBooleanArray(boolean[] values, int length, int attributes, HNObjectByReference result);

	private static native int NArrayCreateFromCharArrayA(byte[] values, int length, int attributes, HNObjectByReference result);

	private static native int NArrayCreateFromCharArrayW(char[] values, int length, int attributes, HNObjectByReference result);

	private static native int NArrayCreateFromDoubleArray(double[] values, int length, int attributes, HNObjectByReference result);

	private static native int NArrayCreateFromInt16Array(short[] values, int length, int attributes, HNObjectByReference result);

	private static native int NArrayCreateFromInt32Array(int[] values, int length, int attributes, HNObjectByReference result);

	private static native int NArrayCreateFromInt64Array(long[] values, int length, int attributes, HNObjectByReference result);

	private static native int NArrayCreateFromObjectArray(HNObject typeHandle, NObjectArray<?> values, int length, int attributes, HNObjectByReference result);

	private static native int NArrayCreateFromPointerArray(PointerArray values, int length, int attributes, HNObjectByReference result);

	private static native int NArrayCreateFromResultArray(int[] values, int length, int attributes, HNObjectByReference result);

	private static native int NArrayCreateFromSByteArray(byte[] values, int length, int attributes, HNObjectByReference result);

	private static native int NArrayCreateFromSSizeTypeArray(NativeSizeArray values, int length, int attributes, HNObjectByReference result);

	private static native int NArrayCreateFromSingleArray(float[] values, int length, int attributes, HNObjectByReference result);

	private static native int NArrayCreateFromStringArrayN(StringArray values, int length, int attributes, HNObjectByReference result);

	private static native int NArrayGetLength(HNObject handle, IntByReference length);

	private static native int NArrayGetValue(HNObject handle, int index, HNObjectByReference element);

	/**
	 * size is the byte size of the destination. Callers pass 1, 2, 4, 8 or 16 for the fixed
	 * holders and struct.size() for registered structures.
	 */
	private static native <E> int NArrayGetValueAs(HNObject handle, int index, HNObject typeHandle, int attributes, HNString format, NStructure<E> struct, NativeSize size);

	private static native int NArrayGetValueAs(HNObject handle, int index, HNObject typeHandle, int attributes, HNString format, ByteByReference result, NativeSize size);

	private static native int NArrayGetValueAs(HNObject handle, int index, HNObject typeHandle, int attributes, HNString format, IntByReference result, NativeSize size);

	private static native int NArrayGetValueAs(HNObject handle, int index, HNObject typeHandle, int attributes, HNString format, LongByReference result, NativeSize size);

	private static native int NArrayGetValueAs(HNObject handle, int index, HNObject typeHandle, int attributes, HNString format, ShortByReference result, NativeSize size);

	private static native int NArrayGetValueAsBoolean(HNObject handle, int index, int attributes, HNString format, BooleanByReference result);

	private static native int NArrayGetValueAsCharA(HNObject handle, int index, int attributes, HNString format, ByteByReference result);

	private static native int NArrayGetValueAsCharW(HNObject handle, int index, int attributes, HNString format, CharByReference result);

	private static native int NArrayGetValueAsDouble(HNObject handle, int index, int attributes, HNString format, DoubleByReference result);

	private static native int NArrayGetValueAsInt16(HNObject handle, int index, int attributes, HNString format, ShortByReference result);

	private static native int NArrayGetValueAsInt32(HNObject handle, int index, int attributes, HNString format, IntByReference result);

	private static native int NArrayGetValueAsInt64(HNObject handle, int index, int attributes, HNString format, LongByReference result);

	private static native int NArrayGetValueAsObject(HNObject handle, int index, HNObject typeHandle, int attributes, HNString format, HNObjectByReference result);

	private static native int NArrayGetValueAsPointer(HNObject handle, int index, int attributes, HNString format, PointerByReference result);

	private static native int NArrayGetValueAsResult(HNObject handle, int index, int attributes, HNString format, IntByReference result);

	private static native int NArrayGetValueAsSByte(HNObject handle, int index, int attributes, HNString format, ByteByReference result);

	private static native int NArrayGetValueAsSSizeType(HNObject handle, int index, int attributes, HNString format, NativeSizeByReference result);

	private static native int NArrayGetValueAsSingle(HNObject handle, int index, int attributes, HNString format, FloatByReference result);

	private static native int NArrayGetValueAsString(HNObject handle, int index, int attributes, HNString format, HNStringByReference result);

	/**
	 * Writes out the native array type handle; used by nativeTypeOf and by the type-map
	 * registration in the static initializer.
	 */
	private static native int NArrayTypeOf(HNObjectByReference type);

}
