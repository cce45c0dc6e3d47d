// Stand-in for the SDK class com.pelnenor.devices.beans.event.NDevicePropertyDescriptorEvent (not in the first
// commit): a property value request for one device; values holds the value slots.
package com.pelnenor.devices.beans.event;

import com.pelnenor.devices.NDevice;

import java.util.EventObject;

public class NDevicePropertyDescriptorEvent extends EventObject {
	private final NDevice device;
	private final Object[] values;

	public NDevicePropertyDescriptorEvent(Object source, NDevice device, Object[] values) {
		super(source);
		this.device = device;
		this.values = values;
	}

	public NDevicePropertyDescriptorEvent(Object source, NDevice device) {
		this(source, device, null);
	}

	public NDevice getDevice() {
		return device;
	}

	public Object[] getValues() {
		return values;
	}
}
