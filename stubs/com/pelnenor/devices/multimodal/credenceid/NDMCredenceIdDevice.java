// Stand-in for the SDK class com.pelnenor.devices.multimodal.credenceid.NDMCredenceIdDevice (not in the first
// commit): a device of a multi-modal handset, bound to the handset's own device id.
package com.pelnenor.devices.multimodal.credenceid;

import com.pelnenor.devices.NDeviceType;
import com.pelnenor.devices.impl.NDMDevice;

import java.util.EnumSet;

public abstract class NDMCredenceIdDevice extends NDMDevice {
	private final String boundDeviceId;

	protected NDMCredenceIdDevice(String boundDeviceId) {
		this.boundDeviceId = boundDeviceId;
	}

	public String getBoundDeviceId() {
		return boundDeviceId;
	}

	public abstract String getDisplayName();

	public abstract EnumSet<NDeviceType> getDeviceType();
}
