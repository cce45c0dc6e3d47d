// Stand-in for the Suprema BioMini SDK USB event handler (vendor SDK not available here).
package com.suprema;

public interface IUsbEventHandler {
	enum DeviceChangeEvent { DEVICE_ATTACHED, DEVICE_DETACHED }

	void onDeviceChange(DeviceChangeEvent event, Object eventIntent);
}
