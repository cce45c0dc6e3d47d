// Stand-in for the SDK class com.pelnenor.plugins.NPluginModule (not in the first commit): a module that is a plug-in of some plug-in interface.
// Members reach the native object through the SDK's reflective property/method access by name.
package com.pelnenor.plugins;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;

public class NPluginModule extends NModule {
	static {
		NTypeMap.add(NCore.nativeTypeOf("NPluginModule"), NPluginModule.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NPluginModule(handle, false);
			}
		});
	}

	public static NType nativeTypeOf() {
		return NType.getType("NPluginModule", true);
	}

	protected NPluginModule(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NPluginModule() {
		this(NCore.takeHandle(NType.createInstance("NPluginModule")), true);
	}

	public void setPluginName(String value) {
		setProperty("PluginName", value);
	}

	public void setInterfaceType(String value) {
		setProperty("InterfaceType", value);
	}

	public void setPriority(int value) {
		setProperty("Priority", value);
	}
}
