/*
 * Java binding for a native device property descriptor. The public constructor builds the native
 * object through create. create turns each argument into a native string, value or structure
 * wrapper, binds the three static callbacks to the listener, calls the native create function and
 * then frees every temporary. When native code later reads, writes or resets the property on a
 * device, it calls the matching callback. Each callback recovers the listener and the descriptor
 * wrapper from the callback parameter, wraps the device and any values in an event, and forwards
 * it to the listener. The static initializer binds the native methods to the core library and
 * registers this class in the type map.
 */
package com.pelnenor.devices.beans;

import com.pelnenor.beans.NCustomPropertyDescriptor;
import com.pelnenor.devices.NDevice;
import com.pelnenor.devices.beans.event.NDevicePropertyDescriptorEvent;
import com.pelnenor.devices.beans.event.NDevicePropertyDescriptorListener;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ObjectArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NAttribute;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.lang.NValue;
import com.pelnenor.util.jna.NNameValuePairData;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.EnumSet;
import java.util.Map;

public final class NDevicePropertyDescriptor extends NCustomPropertyDescriptor {

	private interface NDevicePropertyDescriptorGetValueCallback extends NCallback {
		int invoke(HNObject hPropertyDescriptor, HNObject hDevice, Pointer arValues, NativeSize valuesSize, int valuesLength, BooleanByReference rHasValue, Pointer pParam);
	}

	/**
	 * Called from native code to read a property value. Any Throwable, including one thrown by the
	 * listener, is turned into a result code by NResult.setLastError instead of crossing the
	 * native boundary. A return of 0 means success.
	 */
	private static final NDevicePropertyDescriptorGetValueCallback getValueCallback = new NDevicePropertyDescriptorGetValueCallback() {

		@Override
		public int invoke(HNObject hPropertyDescriptor, HNObject hDevice, Pointer arValues, NativeSize valuesSize, int valuesLength, BooleanByReference rHasValue, Pointer pParam) {
			try {
				// pParam is the parameter that NTypes.createCallback produced in create, so it
				// carries the listener given to the constructor. getTarget maps the native
				// descriptor handle back to its Java wrapper.
				final NTypes.CallbackParam param = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				final NDevice device = fromHandle(hDevice, false, true, NDevice.class);
				// Views valuesLength entries of the native value buffer as objects for the event.
				// It is disposed in finally, so the wrapper is released even if the listener
				// throws.
				final ObjectArray objects = new ObjectArray(arValues, valuesLength, false, false);
				try {
					final NDevicePropertyDescriptorEvent e = new NDevicePropertyDescriptorEvent(param.<NDevicePropertyDescriptor>getTarget(hPropertyDescriptor, NDevicePropertyDescriptor.class), device, objects.getObjectArray());
					((NDevicePropertyDescriptorListener) param.getListener()).getValue(e);
				} finally {
					objects.dispose();
				}
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDevicePropertyDescriptorSetValueCallback extends NCallback {
		int invoke(HNObject hPropertyDescriptor, HNObject hDevice, Pointer arValues, NativeSize valuesSize, int valuesLength, boolean hasValue, Pointer pDeviceParam, Pointer pParam);
	}

	/**
	 * Same flow as getValueCallback, but it forwards to the listener's setValue. hasValue and
	 * pDeviceParam are received but not put into the event.
	 */
	private static final NDevicePropertyDescriptorSetValueCallback setValueCallback = new NDevicePropertyDescriptorSetValueCallback() {

		@Override
		public int invoke(HNObject hPropertyDescriptor, HNObject hDevice, Pointer arValues, NativeSize valuesSize, int valuesLength, boolean hasValue, Pointer pDeviceParam, Pointer pParam) {
			try {
				final NTypes.CallbackParam param = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				final NDevice device = fromHandle(hDevice, false, true, NDevice.class);
				final ObjectArray objects = new ObjectArray(arValues, valuesLength, false, false);
				try {
					final NDevicePropertyDescriptorEvent e = new NDevicePropertyDescriptorEvent(param.<NDevicePropertyDescriptor>getTarget(hPropertyDescriptor, NDevicePropertyDescriptor.class), device, objects.getObjectArray());
					((NDevicePropertyDescriptorListener) param.getListener()).setValue(e);
				} finally {
					objects.dispose();
				}
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private interface NDevicePropertyDescriptorResetValueCallback extends NCallback {
		int invoke(HNObject hPropertyDescriptor, HNObject hDevice, Pointer deviceParam, Pointer pParam);
	}

	/**
	 * A reset has no value buffer, so the event holds only the descriptor and the device, and
	 * there is no ObjectArray to dispose.
	 */
	private static final NDevicePropertyDescriptorResetValueCallback resetValueCallback = new NDevicePropertyDescriptorResetValueCallback() {

		@Override
		public int invoke(HNObject hPropertyDescriptor, HNObject hDevice, Pointer deviceParam, Pointer pParam) {
			try {
				final NTypes.CallbackParam param = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				final NDevice device = fromHandle(hDevice, false, true, NDevice.class);
				final NDevicePropertyDescriptorEvent e = new NDevicePropertyDescriptorEvent(param.<NDevicePropertyDescriptor>getTarget(hPropertyDescriptor, NDevicePropertyDescriptor.class), device);
				((NDevicePropertyDescriptorListener) param.getListener()).resetValue(e);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static native int NDevicePropertyDescriptorTypeOf(HNObjectByReference rhValue);

	/**
	 * Each nested try/finally releases one temporary, in reverse order of acquisition, both after
	 * the native call and if any earlier step throws. Only the new native handle outlives this
	 * method. propertyType and attributes are rejected when null; name and format are not checked
	 * here.
	 */
	private static HNObject create(String name, NType propertyType, EnumSet<NAttribute> attributes, String format, Object defaultValue, Object minValue, Object maxValue, Map.Entry<String, Object>[] stdValues, Object data, NDevicePropertyDescriptorListener listener) {
		if (propertyType == null) {
			throw new NullPointerException("parameterType");
		}
		if (attributes == null) {
			throw new NullPointerException("attributes");
		}
		NStringWrapper hName = new NStringWrapper(name);
		try {
			NStringWrapper hFormat = new NStringWrapper(format);
			try {
				// The finally blocks below allow fromObject to return null, for example when no
				// default is given. toHandle then passes that absence through to the native call.
				NValue defaultNValue = NValue.fromObject(defaultValue);
				try {
					NValue minNValue = NValue.fromObject(minValue);
					try {
						NValue maxNValue = NValue.fromObject(maxValue);
						try {
							// Packs the optional standard values into native name-value
							// structures. Their count is passed separately as
							// stdValueArray.length().
							NStructureArray<Map.Entry<String, Object>, NNameValuePairData> stdValueArray = new NStructureArray<Map.Entry<String, Object>, NNameValuePairData>(Map.Entry.class, NNameValuePairData.class, stdValues);
							try {
								NValue dataNValue = NValue.fromObject(data);
								try {
									// Each callback handle pairs one static callback with this
									// listener. All three are freed only after the native create
									// call has returned.
									HNCallback hGetValueCallback = NTypes.createCallback(getValueCallback, null, listener);
									try {
										HNCallback hSetValueCallback = NTypes.createCallback(setValueCallback, null, listener);
										try {
											HNCallback hResetValueCallback = NTypes.createCallback(resetValueCallback, null, listener);
											try {
												HNObjectByReference rHandle = new HNObjectByReference();
												// NTypes.getValue turns the attribute set into the
												// int the native signature takes. NResult.check
												// throws on a failing result, so rHandle is read
												// only after success.
												NResult.check(NDevicePropertyDescriptorCreate(hName.getHandle(), propertyType.getHandle(), NTypes.getValue(attributes), hFormat.getHandle(), toHandle(defaultNValue), toHandle(minNValue), toHandle(maxNValue), stdValueArray, stdValueArray.length(), toHandle(dataNValue), hGetValueCallback, hSetValueCallback, hResetValueCallback, rHandle));
												return rHandle.getValue();
											} finally {
												NTypes.free(hResetValueCallback);
											}
										} finally {
											NTypes.free(hSetValueCallback);
										}
									} finally {
										NTypes.free(hGetValueCallback);
									}
								} finally {
									if (dataNValue != null) {
										dataNValue.dispose();
									}
								}
							} finally {
								stdValueArray.dispose();
							}
						} finally {
							if (maxNValue != null) {
								maxNValue.dispose();
							}
						}
					} finally {
						if (minNValue != null) {
							minNValue.dispose();
						}
					}
				} finally {
					if (defaultNValue != null) {
						defaultNValue.dispose();
					}
				}
			} finally {
				hFormat.dispose();
			}
		} finally {
			hName.dispose();
		}
	}

	private static native int NDevicePropertyDescriptorCreate(HNString name, HNObject propertyType, int attributes, HNString format, HNObject defaultValue, HNObject minValue, HNObject maxValue, NStructureArray<Map.Entry<String, Object>, NNameValuePairData> stdValues, int stdValuesLength, HNObject data, HNCallback getValueCallback, HNCallback setValueCallback, HNCallback resetValueCallback, HNObjectByReference rHandle);

	/**
	 * Asks the native library for the descriptor's type object. If wrapping the returned handle
	 * throws, unref releases the native reference before the error is rethrown, so it does not
	 * leak.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDevicePropertyDescriptorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			return fromHandle(hValue, true, true, NType.class);
		} catch (Throwable th) {
			unref(hValue);
			throw th;
		}
	}

	/**
	 * Wraps a handle that already exists; incRef is passed to the base class. The type-map factory
	 * below uses false, and the public constructor uses true.
	 */
	private NDevicePropertyDescriptor(HNObject handle, boolean incRef) {
		super(handle, incRef);
	}

	public NDevicePropertyDescriptor(String name, NType propertyType, EnumSet<NAttribute> attributes, String format, Object defaultValue, Object minValue, Object maxValue, Map.Entry<String, Object>[] stdValues, Object data, NDevicePropertyDescriptorListener listener) {
		// create must finish before this() can run, so any argument error surfaces before a
		// wrapper object exists.
		this(create(name, propertyType, attributes, format, defaultValue, minValue, maxValue, stdValues, data, listener), true);
	}

	static {
		// JNA direct mapping: this binds every native static method in this class to the core
		// library. Those methods cannot be called before this runs.
		Native.register(NDevicePropertyDescriptor.class, NCore.NATIVE_LIBRARY);
		// Registers the native type query with a factory. The factory lets generic
		// handle-to-object code build an NDevicePropertyDescriptor, passing incRef false.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NDevicePropertyDescriptorTypeOf(rhValue);
			}
		}, NDevicePropertyDescriptor.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NDevicePropertyDescriptor(handle, false);
			}
		});
	}
}
