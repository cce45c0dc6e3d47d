// Stand-in for the SDK interface com.pelnenor.devices.beans.event.NDevicePropertyDescriptorListener (not in the
// first commit): supplies, stores and resets the value of a device property.
package com.pelnenor.devices.beans.event;

import java.util.EventListener;

public interface NDevicePropertyDescriptorListener extends EventListener {
	void getValue(NDevicePropertyDescriptorEvent event);

	void setValue(NDevicePropertyDescriptorEvent event);

	void resetValue(NDevicePropertyDescriptorEvent event);
}
