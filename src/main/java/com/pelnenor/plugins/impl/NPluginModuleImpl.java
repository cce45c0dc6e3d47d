/*
 * Builds a native plugin module and routes the native library's plug, unplug and property requests
 * back into Java subclasses. create() makes an NPluginModule and sets its name, interface type,
 * priority and interface versions. It then registers three callback pointers through the native
 * setters. Each callback runs the matching subclass method and returns 0, or turns any Throwable
 * into an error code through NResult.setLastError. The callback objects sit in instance fields
 * next to their pointers, which keeps them reachable for JNA while this object lives.
 */
package com.pelnenor.plugins.impl;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.pelnenor.lang.impl.NModuleImpl;
import com.pelnenor.plugins.NPluginModule;
import com.pelnenor.plugins.beans.NPluginPropertyDescriptor;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public abstract class NPluginModuleImpl extends NModuleImpl {

	/**
	 * Native signature for the plug step; hDirectory is converted to a Java String before
	 * plugNative sees it.
	 */
	private interface NPluginModulePlugProc extends NCallback {
		int invoke(HNString hDirectory, short interfaceVersion, Pointer pHostInterface, Pointer hPlugin);
	}

	private interface NPluginModuleUnplugProc extends NCallback {
		int invoke();
	}

	private interface NPluginModuleGetPropertiesProc extends NCallback {
		int invoke(PointerByReference parhProperties, IntByReference rPropertyCount);
	}

	private NPluginModulePlugProc plugProc = new NPluginModulePlugProc() {
		public int invoke(HNString hDirectory, short interfaceVersion, Pointer pHostInterface, Pointer hPlugin) {
			int result;
			// Catching Throwable keeps a Java exception from crossing back into the native caller,
			// which receives an error code instead.
			try {
				plugNative(NTypes.toString(hDirectory), interfaceVersion, pHostInterface, hPlugin);
				result = 0;
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};
	/**
	 * Field initializers run in textual order, so plugProc is already assigned here; moving this
	 * line above it would pass null.
	 */
	private Pointer pPlugProc = NTypes.getPointerForCallback(plugProc);
	private NPluginModuleUnplugProc unplugProc = new NPluginModuleUnplugProc() {
		public int invoke() {
			int result;
			try {
				unplugNative();
				result = 0;
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};
	private Pointer pUnplugProc = NTypes.getPointerForCallback(unplugProc);
	private NPluginModuleGetPropertiesProc getPropertiesProc = new NPluginModuleGetPropertiesProc() {
		public int invoke(PointerByReference parhProperties, IntByReference rPropertyCount) {
			int result;
			try {
				// Wraps whatever getProperties returns, which is null unless a subclass overrides
				// it.
				NObjectArray<NPluginPropertyDescriptor> arSensorProperties = new NObjectArray<NPluginPropertyDescriptor>(NPluginPropertyDescriptor.class, getProperties());
				try {
					// Hands the descriptors out through the two out-parameters; dispose in the
					// finally block still runs if detach throws.
					arSensorProperties.detach(parhProperties, rPropertyCount);
				} finally {
					arSensorProperties.dispose();
				}
				result = 0;
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};
	private Pointer pGetPropertiesProc = NTypes.getPointerForCallback(getPropertiesProc);

	protected NPluginModuleImpl() {
		super();
	}

	private void setInterfacesVersions(NModule module, Pointer pInterfaceVersions) {
		// The count is fixed at 1, so only one entry is read from pInterfaceVersions.
		NResult.check(NPluginModuleSetInterfaceVersions(module.getHandle(), pInterfaceVersions, 1));
	}

	private void setPlug(NModule module, Pointer pPlug) {
		NResult.check(NPluginModuleSetPlug(module.getHandle(), pPlug));
	}

	private void setUnplug(NModule module, Pointer pUnplug) {
		NResult.check(NPluginModuleSetUnplug(module.getHandle(), pUnplug));
	}

	private void setGetProperties(NModule module, Pointer pGetProperties) {
		NResult.check(NPluginModuleSetGetProperties(module.getHandle(), pGetProperties));
	}

	@Override
	protected NModule create() {
		NPluginModule module = new NPluginModule();
		module.setPluginName(getPluginName());
		module.setInterfaceType(getInterfaceType());
		module.setPriority(getPriority());
		setInterfacesVersions(module, getInterfaceVersions());
		setPlug(module, pPlugProc);
		setUnplug(module, pUnplugProc);
		setGetProperties(module, pGetPropertiesProc);
		return module;
	}

	protected abstract String getPluginName();

	protected abstract String getInterfaceType();

	/**
	 * Subclasses that do not override this register with priority 0.
	 */
	protected int getPriority() {
		return 0;
	}

	protected abstract Pointer getInterfaceVersions();

	protected abstract void plugNative(String directory, short interfaceVersion, Pointer hostInterface, Pointer plugin);

	protected abstract void unplugNative();

	protected NPluginPropertyDescriptor[] getProperties() {
		return null;
	}

	private static native int NPluginModuleSetInterfaceVersions(HNObject hModule, Pointer pInterfaceVersions, int interfaceVersionCount);

	private static native int NPluginModuleSetPlug(HNObject hModule, Pointer pPlug);

	private static native int NPluginModuleSetUnplug(HNObject hModule, Pointer pUnplug);

	private static native int NPluginModuleSetGetProperties(HNObject hModule, Pointer pGetProperties);

	static {
		// JNA direct mapping binds this class's static native methods to NCore.NATIVE_LIBRARY when
		// the class loads.
		Native.register(NPluginModuleImpl.class, NCore.NATIVE_LIBRARY);
	}
}
