package com.ixvofen.spectranet.evolute;

import android.bluetooth.BluetoothDevice;

/**
 * Starts and removes pairing with a Bluetooth device. The outcome arrives later as
 * ACTION_BOND_STATE_CHANGED.
 */
public class BluetoothPair {

    public static boolean createBond(BluetoothDevice device) throws Exception {
        return device.createBond();
    }

    // removeBond is hidden in the Android API, so it is reached by reflection.
    public static boolean removeBond(BluetoothDevice device) throws Exception {
        return (Boolean) BluetoothDevice.class.getMethod("removeBond").invoke(device);
    }
}
