/*
 * Connects Java code to a native library through JNA: it binds native entry points when the class
 * loads, converts native string handles to and from Java strings and char arrays, converts native
 * tick counts to and from Date and durations, maps integer flag values to enum sets, and wraps
 * Java objects as native callback parameters. The static initializer must run before anything
 * else, since it registers the natives, copies the string mode from NCore, registers native type
 * lookups in NTypeMap and builds the three shared callbacks. createCallback ties these together: a
 * param object becomes a global reference, and native code frees, hashes and compares it through
 * those shared callbacks.
 */
package com.pelnenor.lang;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NStructure;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNCallbackByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.text.NEncoding;
import com.pelnenor.util.NIndexPair;
import com.pelnenor.util.NRange;
import com.pelnenor.util.NVersion;
import com.pelnenor.util.NVersionRange;
import com.pelnenor.util.jna.NGUIDData;
import com.pelnenor.util.jna.NNameStringPairData;
import com.sun.jna.CallbackThreadInitializer;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class NTypes {

	/**
	 * Lets a callback replace the resolved NObject target with another object before it reaches
	 * the listener; getTarget applies it only when one was supplied.
	 */
	public interface TargetTransform {
		Object transform(NObject target);
	}

	/**
	 * The Java object behind a callback's native param pointer when a target or listener is
	 * involved; native code reaches it through the shared hash, equals and free procs.
	 */
	public static final class CallbackParam {

		/**
		 * Held weakly, so storing the param in a native callback does not keep the target
		 * reachable; getTarget handles the case where it has been collected.
		 */
		private final WeakReference<NObject> target;
		private final TargetTransform targetTransform;
		private final Object param;
		private final EventListener listener;

		/**
		 * A null listener throws at once. A null target leaves the field null, so every getTarget
		 * call rebuilds the target from the handle.
		 */
		CallbackParam(NObject target, TargetTransform targetTransform, Object param, EventListener listener) {
			if (listener == null)
				throw new NullPointerException("listener");
			this.target = target == null ? null : target.getWeakThis();
			this.targetTransform = targetTransform;
			this.param = param;
			this.listener = listener;
		}

		/**
		 * Uses the live target if there is one, and otherwise wraps hObject through
		 * NObject.fromHandle as class cls. The result then goes through targetTransform when that
		 * is set, so the caller may get a non-NObject back.
		 */
		public <T extends NObject> Object getTarget(HNObject hObject, Class<T> cls) {
			NObject target = this.target == null ? null : this.target.get();
			if (target == null) {
				target = NObject.fromHandle(hObject, false, true, cls);
			}

			return targetTransform != null ? targetTransform.transform(target) : target;
		}

		public Object getParam() {
			return param;
		}

		public EventListener getListener() {
			return listener;
		}

		@Override
		public int hashCode() {
			return listener.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			CallbackParam other = obj instanceof CallbackParam ? (CallbackParam) obj : null;
			return other != null && listener.equals(other.listener);
		}

	}

	/**
	 * Native signatures of the three procs given to NCallbackCreateCustomRaw; each implementation
	 * below returns 0 on success or the code from NResult.setLastError.
	 */
	private interface NPointerFreeProc extends NCallback {
		int invoke(Pointer ptr, Pointer pParam);
	}

	private interface NPointerGetHashCodeProc extends NCallback {
		int invoke(Pointer ptr, Pointer pValue, Pointer pParam);
	}

	private interface NPointerEqualsProc extends NCallback {
		int invoke(Pointer ptr, Pointer otherPtr, Pointer pResult, Pointer pParam);
	}

	/**
	 * Copied from NCore at class load; when set, strings go through the wide-character native
	 * functions, otherwise through encoding-based conversion.
	 */
	public static final boolean WCHAR_API;
	public static final Map<String, ?> API_OPTIONS;
	/**
	 * Used only on the non-wide path, where Java's UTF-16 chars are handed to NEncodingGetStringN
	 * as little-endian bytes.
	 */
	public static final NEncoding STRING_ENCODING;

	/**
	 * Applied to every callback passed to getPointerForCallback, so native threads entering Java
	 * through these callbacks are set up the same way.
	 */
	private static final CallbackThreadInitializer callbackThreadInitializer;

	/**
	 * The proc objects sit in static fields so they stay reachable for the life of the class; JNA
	 * may collect callback objects that are unreachable while native code still holds their
	 * pointers.
	 */
	private static final NPointerFreeProc pointerFreeProc;
	private static final Pointer pPointerFreeProc;

	private static final NPointerGetHashCodeProc pointerGetHashCodeProc;
	private static final Pointer pPointerGetHashCodeProc;

	private static final NPointerEqualsProc pointerEqualsProc;
	private static final Pointer pPointerEqualsProc;

	/**
	 * Creates a callback handle without custom procs; createCallback uses it only when there is no
	 * param object to manage.
	 */
	private static native int NCallbackCreateRaw(Pointer pCallback, Pointer pParam, HNCallbackByReference rhCallback);

	private native static int NCallbackCreateCustomRaw(Pointer pCallback, Pointer pParam, Pointer pFreeProc, Pointer pGetHashCodeProc,
			Pointer pEqualsProc, HNCallbackByReference rhCallback);

	private native static Pointer NTypesGetPointer(NCallback callback);

	private native static Pointer NCallbackGetProcRaw(HNCallback hCallback);

	private static native int NCallbackFree(HNCallback hCallback);

	private static native int NCallbackClone(HNCallback hCallback, HNCallbackByReference rhResult);

	private static native int NUInt8TypeOf(HNObjectByReference rhValue);

	private static native int NInt8TypeOf(HNObjectByReference rhValue);

	private static native int NUInt16TypeOf(HNObjectByReference rhValue);

	private static native int NInt16TypeOf(HNObjectByReference rhValue);

	private static native int NUInt32TypeOf(HNObjectByReference rhValue);

	private static native int NInt32TypeOf(HNObjectByReference rhValue);

	private static native int NUInt64TypeOf(HNObjectByReference rhValue);

	private static native int NInt64TypeOf(HNObjectByReference rhValue);

	private static native int NSingleTypeOf(HNObjectByReference rhValue);

	private static native int NDoubleTypeOf(HNObjectByReference rhValue);

	private static native int NBooleanTypeOf(HNObjectByReference rhValue);

	private static native int NSizeTypeTypeOf(HNObjectByReference rhValue);

	private static native int NSSizeTypeTypeOf(HNObjectByReference rhValue);

	private static native int NPointerTypeOf(HNObjectByReference rhValue);

	private static native int NResultTypeOf(HNObjectByReference rhValue);

	private static native int NACharTypeOf(HNObjectByReference rhValue);

	private static native int NWCharTypeOf(HNObjectByReference rhValue);

	private static native int NStringTypeOf(HNObjectByReference rhValue);

	private static native int NCallbackTypeOf(HNObjectByReference rhValue);

	private static native int NTypesTypeOf(HNObjectByReference rhValue);

	private static native int NTimeSpanTypeOf(HNObjectByReference rhValue);

	private static native int NDateTimeTypeOf(HNObjectByReference rhValue);

	private static native int NGuidTypeOf(HNObjectByReference rhValue);

	private static native int NNameStringPairTypeOf(HNObjectByReference rhValue);

	private native static boolean NStringIsEmpty(HNString hValue);

	private static native int NStringGetBufferA(HNString hValue, IntByReference rLength, PointerByReference rszBuffer);

	private static native int NStringHasEmbeddedNull(HNString hValue, BooleanByReference rHasEmbeddedNull);

	private native static boolean NStringIsW(HNString hValue);

	private static native int NStringGetBufferW(HNString hValue, IntByReference rLength, PointerByReference rszBuffer);

	private native static boolean NStringIsA(HNString hValue);

	private native static int NStringCreateFromStrOrCharsW(Pointer pChars, int length, HNStringByReference rhString);

	private native static int NStringCreateFromStrOrCharsW(char[] chars, int length, HNStringByReference rhString);

	private native static int NEncodingGetStringN(int encoding, Pointer pChars, NativeSize length, HNStringByReference rhString);

	private native static int NEncodingGetStringN(int encoding, char[] chars, NativeSize length, HNStringByReference rhString);

	private native static int NStringClone(HNString hValue, HNStringByReference rhResult);

	private native static void NStringFree(HNString hValue);

	private native static void NStringFreeElements(Pointer arhStrings, int count);

	private native static void NStringFreeArray(Pointer arhStrings, int count);

	// 1970-01-01 00:00:00 in 100-nanosecond ticks since 0001-01-01
	private static final long N_DATE_TIME_UNIX_EPOCH = 621355968000000000L;

	private NTypes() {
	}

	/**
	 * Must be applied before JNA produces a native pointer for the callback, which is why
	 * getPointerForCallback calls it first.
	 */
	public static void setCallbackThreadInitializer(NCallback callback) {
		Native.setCallbackThreadInitializer(callback, callbackThreadInitializer);
	}

	public static Pointer getPointerForCallback(NCallback callback) {
		setCallbackThreadInitializer(callback);
		return NTypesGetPointer(callback);
	}

	/**
	 * Turns the object into a global reference and wraps its address as a Pointer. Every non-null
	 * result must be released exactly once, through freeObjectPointer or pointerFreeProc.
	 */
	public static Pointer getPointerForObject(Object obj) {
		return obj == null ? null : new Pointer(NTypesJNI.newGlobalRef(obj));
	}

	/**
	 * A null pointer or a zero address is ignored, so it is harmless to pass the null result of
	 * getPointerForObject.
	 */
	public static void freeObjectPointer(Pointer ptr) {
		long address = ptr == null ? 0L : Pointer.nativeValue(ptr);
		if (address != 0L) {
			NTypesJNI.deleteGlobalRef(address);
		}
	}

	/**
	 * Gives back the object behind a global-reference pointer without taking ownership; a null
	 * pointer or a zero address yields null.
	 */
	public static Object getObjectFromPointer(Pointer ptr) {
		long address = ptr == null ? 0L : Pointer.nativeValue(ptr);
		return address == 0L ? null : NTypesJNI.newLocalRef(address);
	}

	public static NCallback getPointerFreeProc() {
		return pointerFreeProc;
	}

	public static NCallback getPointerGetHashCodeProc() {
		return pointerGetHashCodeProc;
	}

	public static NCallback getPointerEqualsProc() {
		return pointerEqualsProc;
	}

	/**
	 * Compares raw proc addresses, telling whether a callback handle was made with this class's
	 * shared free proc.
	 */
	public static boolean isPointerFreeProc(HNCallback hCallback) {
		return Pointer.nativeValue(NCallbackGetProcRaw(hCallback)) == Pointer.nativeValue(pPointerFreeProc);
	}

	/**
	 * Releases a callback handle and passes the native status to NResult.check.
	 */
	public static void free(HNCallback hValue) {
		int result = NCallbackFree(hValue);
		NResult.check(result);
	}

	public static HNCallback clone(HNCallback hValue) {
		HNCallbackByReference rhResult = new HNCallbackByReference();
		int result = NCallbackClone(hValue, rhResult);
		NResult.check(result);
		return rhResult.getValue();
	}

	/**
	 * With a param, the native callback gets the shared free, hash and equals procs, so native
	 * code can release the global reference and compare callbacks by the Java object's equals and
	 * hashCode.
	 */
	public static HNCallback createCallback(NCallback callback, Object param) {
		Pointer pCallback = getPointerForCallback(callback);
		Pointer pParam = getPointerForObject(param);
		try {
			HNCallbackByReference rhCallback = new HNCallbackByReference();
			if (pParam == null) {
				NResult.check(NCallbackCreateRaw(pCallback, pParam, rhCallback));
			} else {
				NResult.check(NCallbackCreateCustomRaw(pCallback, pParam, pPointerFreeProc, pPointerGetHashCodeProc, pPointerEqualsProc, rhCallback));
			}
			// Once the native handle exists it holds the global reference, so clearing pParam
			// stops the finally block from deleting it. If anything before this line throws,
			// pParam is still set and the reference is released.
			pParam = null;
			return rhCallback.getValue();
		} finally {
			freeObjectPointer(pParam);
		}

	}

	/**
	 * A null listener gives a null handle and no native callback is made.
	 */
	public static HNCallback createCallback(NCallback callback, EventListener listener) {
		return listener == null ? null : createCallback(callback, (Object) listener);
	}

	public static HNCallback createCallback(NCallback callback, NObject target, EventListener listener) {
		return createCallback(callback, target, null, null, listener);
	}

	/**
	 * Wraps target, transform, param and listener in a CallbackParam, so native code carries one
	 * global reference to all four; a null listener returns null before anything is built.
	 */
	public static HNCallback createCallback(NCallback callback, NObject target, TargetTransform targetTransform,
			Object param, EventListener listener) {
		return listener == null ? null : createCallback(callback, new CallbackParam(target, targetTransform, param, listener));
	}

	/**
	 * Every NativeTypeOf method follows this pattern: the native function fills rhValue, the
	 * status is checked, and the handle is wrapped as an NType.
	 */
	public static NType nUInt8NativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NUInt8TypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing hValue marks the handle as handed to the wrapper; if fromHandle throws,
			// hValue is still set and the finally block passes it to NObject.unref.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nInt8NativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NInt8TypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nUInt16NativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NUInt16TypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nInt16NativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NInt16TypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nUInt32NativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NUInt32TypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nInt32NativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NInt32TypeOf(rhValue);
		NResult.check(result);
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
	 * Uses the same NUInt64TypeOf native as the unsigned 64-bit lookup registered for long in the
	 * static block.
	 */
	public static NType nUInt64LongNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NUInt64TypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nInt64NativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NInt64TypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nSingleNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NSingleTypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nDoubleNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NDoubleTypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nBooleanNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NBooleanTypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nSizeTypeNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NSizeTypeTypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nSSizeTypeNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NSSizeTypeTypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nPointerNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NPointerTypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nResultNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NResultTypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nACharNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NACharTypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nWCharNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NWCharTypeOf(rhValue);
		NResult.check(result);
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
	 * Picks the wide char type when WCHAR_API is set and the narrow one otherwise, matching the
	 * order in which the static block registers char.
	 */
	public static NType nCharNativeTypeOf() {
		return WCHAR_API ? nWCharNativeTypeOf() : nACharNativeTypeOf();
	}

	public static NType nStringNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NStringTypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nCallbackNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NCallbackTypeOf(rhValue);
		NResult.check(result);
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
	 * Returns the native type for NTypesTypeOf, which the static block also registers for NTypes
	 * and several value classes.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NTypesTypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nTimeSpanNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NTimeSpanTypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nDateTimeNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NDateTimeTypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static NType nGuidNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NGuidTypeOf(rhValue);
		NResult.check(result);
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
	 * A null handle gives null and an empty one gives "". Otherwise the text is read from the
	 * native buffer either as wide chars or as narrow bytes.
	 */
	public static String toString(HNString hValue) {
		if (HNString.NULL.equals(hValue)) {
			return null;
		} else if (NStringIsEmpty(hValue)) {
			return "";
		} else {
			IntByReference rLength;
			PointerByReference rszBuffer;
			// Wide strings are read as wide only in wide mode; a narrow string in wide mode, and
			// any string otherwise, takes the narrow branch.
			if (WCHAR_API && NStringIsW(hValue)) {
				rLength = new IntByReference();
				rszBuffer = new PointerByReference();
				int result = NStringGetBufferW(hValue, rLength, rszBuffer);
				NResult.check(result);
				return NStringJNI.newString(Pointer.nativeValue(rszBuffer.getValue()), rLength.getValue());
			} else {
				rLength = new IntByReference();
				rszBuffer = new PointerByReference();
				BooleanByReference rHasEmbeddedNull = new BooleanByReference();
				int result = NStringGetBufferA(hValue, rLength, rszBuffer);
				NResult.check(result);
				result = NStringHasEmbeddedNull(hValue, rHasEmbeddedNull);
				NResult.check(result);
				// With embedded NULs, all rLength bytes are decoded with the default charset so
				// text after a NUL is kept; otherwise getString reads only up to the first NUL.
				if (rHasEmbeddedNull.getValue()) {
					return Charset.defaultCharset().decode(Native.getDirectByteBuffer(Pointer.nativeValue(rszBuffer.getValue()),
							rLength.getValue()).order(ByteOrder.nativeOrder())).toString();
				} else {
					return rszBuffer.getValue().getString(0, false);
				}
			}
		}
	}

	/**
	 * Unlike toString, the narrow branch here always decodes the full rLength bytes, so embedded
	 * NULs stay in the array.
	 */
	public static char[] toCharArray(HNString hValue) {
		if (HNString.NULL.equals(hValue)) {
			return null;
		} else if (NStringIsEmpty(hValue)) {
			return new char[0];
		} else {
			IntByReference rLength;
			PointerByReference rszBuffer;
			if (WCHAR_API && NStringIsW(hValue)) {
				rLength = new IntByReference();
				rszBuffer = new PointerByReference();
				int result = NStringGetBufferW(hValue, rLength, rszBuffer);
				NResult.check(result);
				return NStringJNI.newCharArray(Pointer.nativeValue(rszBuffer.getValue()), rLength.getValue());
			} else {
				rLength = new IntByReference();
				rszBuffer = new PointerByReference();
				int result = NStringGetBufferA(hValue, rLength, rszBuffer);
				NResult.check(result);
				CharBuffer b = Charset.defaultCharset().decode(Native.getDirectByteBuffer(Pointer.nativeValue(rszBuffer.getValue()),
						rLength.getValue()).order(ByteOrder.nativeOrder()));
				// The decoded buffer may differ in length from the byte count under a multi-byte
				// charset, so the array is sized from the CharBuffer.
				char[] buffer = new char[b.length()];
				b.get(buffer);
				return buffer;
			}
		}
	}

	/**
	 * A null string maps to HNString.NULL. The handle returned is new and is released with
	 * free(HNString).
	 */
	public static HNString toNativeString(String value) {
		if (value == null) {
			return HNString.NULL;
		} else {
			HNStringByReference rhValue = new HNStringByReference();
			long chars = NStringJNI.getStringChars(value);
			try {
				int result;
				// The wide function takes a length in chars, while NEncodingGetStringN takes
				// bytes. For "abc" that is 3 chars, or 3 * Character.BYTES = 6 bytes of UTF-16LE.
				if (WCHAR_API) {
					result = NStringCreateFromStrOrCharsW(new Pointer(chars), value.length(), rhValue);
				} else {
					result = NEncodingGetStringN(STRING_ENCODING.getValue(), new Pointer(chars), new NativeSize((long) value.length()
							* Character.BYTES), rhValue);
				}
				NResult.check(result);
				HNString hValue = rhValue.getValue();
				return hValue;
			} finally {
				// The chars pointer from getStringChars is always released, even when the native
				// call or the check throws.
				NStringJNI.releaseStringChars(value, chars);
			}
		}
	}

	/**
	 * Same length rules as the String version, but the array goes to the native call directly with
	 * no pinning step.
	 */
	public static HNString toNativeString(char[] value) {
		if (value == null) {
			return HNString.NULL;
		} else {
			HNStringByReference rhValue = new HNStringByReference();
			int result;
			if (WCHAR_API) {
				result = NStringCreateFromStrOrCharsW(value, value.length, rhValue);
			} else {
				result = NEncodingGetStringN(STRING_ENCODING.getValue(), value, new NativeSize((long) value.length * Character.BYTES),
						rhValue);
			}
			NResult.check(result);
			HNString hValue = rhValue.getValue();
			return hValue;
		}
	}

	/**
	 * Keys each constant by its getValue. If two constants share a value, the one later in ordinal
	 * order wins, because EnumSet iterates in ordinal order.
	 */
	public static <E extends Enum<E> & NEnum> Map<Integer, E> getEnumMap(Class<E> cls) {
		Map<Integer, E> map = new HashMap<Integer, E>();
		EnumSet<E> values = EnumSet.allOf(cls);
		for (E v : values) {
			map.put(v.getValue(), v);
		}
		return map;
	}

	/**
	 * A null map throws NullPointerException, and a value with no constant throws
	 * IllegalArgumentException, so a non-null result is always returned.
	 */
	public static <E extends Enum<E> & NEnum> E getEnum(int value, Map<Integer, E> map) {
		if (map == null) {
			throw new NullPointerException("map");
		}

		E v = map.get(value);
		if (v == null) {
			throw new IllegalArgumentException("value is an unknown NEnum value");
		}

		return v;
	}

	/**
	 * Collects every constant whose value shares a bit with value, then checks that the OR of
	 * those constants rebuilds value exactly.
	 */
	public static <E extends Enum<E> & NEnum> EnumSet<E> getEnumSet(int value, Map<Integer, E> map, Class<E> cls) {
		if (map == null) {
			throw new NullPointerException("map");
		}

		EnumSet<E> values = EnumSet.noneOf(cls);
		for (Map.Entry<Integer, E> e : map.entrySet()) {
			// With constants valued 1, 2 and 4, a value of 5 gives {1, 4}, whose OR is 5, so it
			// passes. A constant valued 0 never matches, and a value of 0 gives an empty set.
			if ((e.getKey() & value) != 0) {
				values.add(e.getValue());
			}
		}

		// With a value of 9, only the constant valued 1 matches, and 1 is not 9, so this throws. A
		// multi-bit constant valued 3 matched against a value of 1 also fails, since the rebuilt
		// value is 3.
		if (value != getValue(values)) {
			throw new IllegalArgumentException("value contains an unknown NEnum bit");
		}

		return values;
	}

	/**
	 * ORs the values of all constants in the set; an empty set gives 0.
	 */
	public static <E extends Enum<E> & NEnum> int getValue(EnumSet<E> enumSet) {
		int value = 0;
		for (E v : enumSet) {
			value |= v.getValue();
		}
		return value;
	}

	/**
	 * Unlike free(HNCallback), this native free returns no status to check.
	 */
	public static void free(HNString hValue) {
		NStringFree(hValue);
	}

	public static HNString clone(HNString hValue) {
		HNStringByReference rhResult = new HNStringByReference();
		int result = NStringClone(hValue, rhResult);
		NResult.check(result);
		return rhResult.getValue();
	}

	public static void freeStringElements(Pointer arhStrings, int count) {
		NStringFreeElements(arhStrings, count);
	}

	public static void freeStringArray(Pointer arhStrings, int count) {
		NStringFreeArray(arhStrings, count);
	}

	/**
	 * Walks a native array of structures, calling the static disposeMethod on each element's
	 * pointer. A null disposeMethod does nothing.
	 */
	public static <E, S extends NStructure<E>> void disposeElements(Class<S> structureClass, Pointer arValues, int valueCount,
			Method disposeMethod) {
		if (disposeMethod != null) {
			int elementSize;
			try {
				// A temporary instance exists only to measure the element size and is disposed
				// straight away; a class that cannot be instantiated leads to a RuntimeException.
				S structure = structureClass.newInstance();
				try {
					elementSize = (int) structure.size();
				} finally {
					structure.dispose();
				}
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}

			// A new Pointer is used so that advancing it leaves the caller's arValues unchanged.
			Pointer element = new Pointer(Pointer.nativeValue(arValues));
			for (int i = 0; i < valueCount; i++) {
				try {
					disposeMethod.invoke(null, element);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} catch (IllegalArgumentException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				}
				// Steps by elementSize bytes. For example, with a 16-byte structure the third
				// element is at arValues + 32.
				Pointer.nativeValue(element, Pointer.nativeValue(element) + elementSize);
			}
		}
	}

	/**
	 * Disposes the elements and then frees the array block, even when disposeMethod is null.
	 */
	public static <E, S extends NStructure<E>> void disposeArray(Class<S> structureClass, Pointer arValues, int valueCount,
			Method disposeMethod) {
		disposeElements(structureClass, arValues, valueCount, disposeMethod);
		NCore.free(arValues);
	}

	/**
	 * Each char must encode to exactly one byte, so the result is as long as the input. A char
	 * that needs two bytes overflows the one-byte window and throws.
	 */
	public static byte[] toDefaultEncoding(char[] value) {
		if (value == null) {
			return null;
		} else {
			CharsetEncoder encoder = Charset.defaultCharset().newEncoder();
			CharBuffer chars = CharBuffer.wrap(value);
			int length = value.length;
			byte[] result = new byte[length];
			ByteBuffer bytes = ByteBuffer.wrap(result);
			// Opening the input and output limits by one per step holds each char to its own byte,
			// so positions in both arrays stay aligned.
			for (int i = 0; i < length; i++) {
				((Buffer) chars).limit(i + 1);
				((Buffer) bytes).limit(i + 1);
				CoderResult coderResult = encoder.encode(chars, bytes, true);
				if (coderResult.isError() || coderResult.isOverflow()) {
					throw new IllegalArgumentException(
							"each element of the value can not be represented in the default encoding");
				}
			}
			return result;
		}
	}

	/**
	 * Each byte must decode to exactly one char. A byte that starts a multi-byte sequence is
	 * reported as an error, because endOfInput is true at each step.
	 */
	public static char[] fromDefaultEncoding(byte[] value) {
		if (value == null) {
			return null;
		} else {
			CharsetDecoder decoder = Charset.defaultCharset().newDecoder();
			ByteBuffer bytes = ByteBuffer.wrap(value);
			int length = value.length;
			char[] result = new char[length];
			CharBuffer chars = CharBuffer.wrap(result);
			for (int i = 0; i < length; i++) {
				((Buffer) chars).limit(i + 1);
				((Buffer) bytes).limit(i + 1);
				CoderResult coderResult = decoder.decode(bytes, chars, true);
				if (coderResult.isError() || coderResult.isOverflow()) {
					throw new IllegalArgumentException(
							"each element of the value can not be converted from the default encoding");
				}
			}
			return result;
		}
	}

	/**
	 * Takes ticks since 0001-01-01. A negative value throws, because the rounding and offset below
	 * assume a non-negative count.
	 */
	public static Date toDate(long value, boolean isUTC) {
		if (value < 0) {
			throw new IllegalArgumentException("value is less than zero");
		}

		// 10000 ticks per millisecond, rounded to the nearest millisecond
		long millis = value / 10000L;
		// For example, 12345 ticks gives 1 ms with a remainder of 2345, which stays 1, while 15000
		// ticks has a remainder of 5000 and rounds up to 2 ms.
		if ((value - millis * 10000L) >= 5000L) {
			millis++;
		}
		// milliseconds between 0001-01-01 and 1970-01-01
		millis = millis - 62135596800000L;

		Date date = new Date(millis);
		if (!isUTC) {
			// value is in local time
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Subtracts the zone and daylight offsets found at the raw instant, reversing the
			// additions in toNativeDate.
			date = new Date(date.getTime() - cal.get(Calendar.ZONE_OFFSET) - cal.get(Calendar.DST_OFFSET));
		}
		return date;
	}

	/**
	 * Converts a Date into ticks since 0001-01-01, adding the local offsets first when isUTC is
	 * false.
	 */
	public static long toNativeDate(Date value, boolean isUTC) {
		if (!isUTC) {
			// value is in local time
			Calendar cal = Calendar.getInstance();
			cal.setTime(value);
			value = new Date(value.getTime() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET));
		}

		long dateValue = value.getTime();
		// range representable as a positive tick count in a long
		if (-62135596800000L > dateValue || 860201606885477L < dateValue) {
			throw new ArithmeticException();
		}
		// A dateValue of 0 returns the Unix epoch constant itself, and each further millisecond
		// adds 10000 ticks.
		return N_DATE_TIME_UNIX_EPOCH + dateValue * 10000L;
	}

	/**
	 * Truncates toward zero, unlike toDate, which rounds: 15000 ticks gives 1 ms and -15000 gives
	 * -1 ms.
	 */
	public static long toDuration(long value) {
		return (value / 10000L);
	}

	/**
	 * Millisecond values outside about ±922337203685477 throw; at the limit, 922337203685477 *
	 * 10000 still stays below Long.MAX_VALUE.
	 */
	public static long toNativeDuration(long value) {
		// range that fits in a long after conversion to ticks
		if (value < 0 ? -922337203685477L > value : 922337203685477L < value) {
			throw new ArithmeticException();
		}
		return value * 10000L;
	}

	static {
		// Binding the natives comes first, because later steps here, such as getPointerForCallback
		// calling NTypesGetPointer, call them.
		Native.register(NTypes.class, NCore.NATIVE_LIBRARY);
		WCHAR_API = NCore.WCHAR_API;
		API_OPTIONS = NCore.API_OPTIONS;

		STRING_ENCODING = NEncoding.UTF_16_LE;

		// Several Java classes get more than one native type: byte, short, int, long and
		// NativeSize each have a signed and an unsigned entry, int also maps to the result type,
		// and long also maps to the time-span type.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NInt8TypeOf(rhValue);
			}
		}, byte.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NUInt8TypeOf(rhValue);
			}
		}, byte.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NInt16TypeOf(rhValue);
			}
		}, short.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NUInt16TypeOf(rhValue);
			}
		}, short.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NInt32TypeOf(rhValue);
			}
		}, int.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NUInt32TypeOf(rhValue);
			}
		}, int.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NInt64TypeOf(rhValue);
			}
		}, long.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NUInt64TypeOf(rhValue);
			}
		}, long.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSingleTypeOf(rhValue);
			}
		}, float.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NDoubleTypeOf(rhValue);
			}
		}, double.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBooleanTypeOf(rhValue);
			}
		}, boolean.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSSizeTypeTypeOf(rhValue);
			}
		}, NativeSize.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSizeTypeTypeOf(rhValue);
			}
		}, NativeSize.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NPointerTypeOf(rhValue);
			}
		}, Pointer.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NResultTypeOf(rhValue);
			}
		}, int.class);

		// The preferred char encoding is registered first: the wide type when WCHAR_API is set,
		// otherwise the narrow one.
		if (WCHAR_API) {
			NTypeMap.add(new NCore.NativeTypeOf() {
				@Override
				public int typeOf(HNObjectByReference rhValue) {
					return NWCharTypeOf(rhValue);
				}
			}, char.class);
			NTypeMap.add(new NCore.NativeTypeOf() {
				@Override
				public int typeOf(HNObjectByReference rhValue) {
					return NACharTypeOf(rhValue);
				}
			}, char.class);
		} else {
			NTypeMap.add(new NCore.NativeTypeOf() {
				@Override
				public int typeOf(HNObjectByReference rhValue) {
					return NACharTypeOf(rhValue);
				}
			}, char.class);
			NTypeMap.add(new NCore.NativeTypeOf() {
				@Override
				public int typeOf(HNObjectByReference rhValue) {
					return NWCharTypeOf(rhValue);
				}
			}, char.class);
		}

		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NStringTypeOf(rhValue);
			}
		}, String.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NTimeSpanTypeOf(rhValue);
			}
		}, long.class);

		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NDateTimeTypeOf(rhValue);
			}
		}, Date.class);

		// Structure-backed types pair a Java class with the structure class that holds it in
		// native memory; the raw cast lets Map.Entry stand for name-string pairs.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NGuidTypeOf(rhValue);
			}
		}, UUID.class, NGUIDData.class);

		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NNameStringPairTypeOf(rhValue);
			}
		}, (Class) Map.Entry.class, NNameStringPairData.class);

		// A single lookup, NTypesTypeOf, is registered for NTypes and for each listed value class.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NTypesTypeOf(rhValue);
			}
		}, NTypes.class, NRational.class, NComplex.class, NIndexPair.class, NRange.class, NVersion.class, NVersionRange.class, NMemoryType.class, NAttribute.class, NEncoding.class);

		// Native threads that call back are attached as daemon threads and stay attached between
		// calls, in the thread group of the thread that loaded this class.
		callbackThreadInitializer = new CallbackThreadInitializer(true, false, null, Thread.currentThread().getThreadGroup());

		pointerFreeProc = new NPointerFreeProc() {
			@Override
			public int invoke(Pointer ptr, Pointer pParam) {
				try {
					// The global reference is deleted only when pParam is null or zero; a non-zero
					// pParam leaves it untouched.
					if (pParam == null || Pointer.nativeValue(pParam) == 0L) {
						NTypesJNI.deleteGlobalRef(Pointer.nativeValue(ptr));
					}
					return 0;
				} catch (Throwable th) {
					return NResult.setLastError(th);
				}
			}
		};
		pPointerFreeProc = getPointerForCallback(pointerFreeProc);

		pointerGetHashCodeProc = new NPointerGetHashCodeProc() {
			@Override
			public int invoke(Pointer ptr, Pointer pValue, Pointer pParam) {
				try {
					if (pValue == null || Pointer.nativeValue(pValue) == 0L) {
						throw new NullPointerException("pValue");
					}
					// Writes the hashCode of the object behind ptr as an int into pValue; a
					// missing output pointer is reported as an error, not written.
					pValue.setInt(0L, NTypesJNI.newLocalRef(Pointer.nativeValue(ptr)).hashCode());
					return 0;
				} catch (Throwable th) {
					return NResult.setLastError(th);
				}
			}
		};
		pPointerGetHashCodeProc = getPointerForCallback(pointerGetHashCodeProc);

		pointerEqualsProc = new NPointerEqualsProc() {
			@Override
			public int invoke(Pointer ptr, Pointer otherPtr, Pointer pResult, Pointer pParam) {
				try {
					if (pResult == null || Pointer.nativeValue(pResult) == 0L) {
						throw new NullPointerException("pResult");
					}
					// Writes 1 or 0 into pResult, depending on whether the object behind ptr
					// equals the one behind otherPtr; for CallbackParam this compares listeners
					// only.
					pResult.setInt(0L, NTypesJNI.newLocalRef(Pointer.nativeValue(ptr)).equals(
							NTypesJNI.newLocalRef(Pointer.nativeValue(otherPtr))) ? 1 : 0);
					return 0;
				} catch (Throwable th) {
					return NResult.setLastError(th);
				}
			}
		};
		pPointerEqualsProc = getPointerForCallback(pointerEqualsProc);
	}

}
