package com.ixvofen.spectranet;

import android.app.Application;

import com.ixvofen.spectranet.evolute.BluetoothComm;

/**
 * The application object. It keeps the Bluetooth link to the Evolute reader open across
 * activities: Settings and CustomerForm reach it through getApplicationContext().
 */
public class BiometricsTutorialsApp extends Application {

    private BluetoothComm mBTcomm = null;

    /**
     * Opens an SPP link to the device with this MAC, closing any earlier one. Blocks while
     * connecting, so it is called from a background task.
     */
    public boolean createConn(String sMac) {
        closeConn();
        mBTcomm = new BluetoothComm(sMac);
        return mBTcomm.createConn();
    }

    public void closeConn() {
        if (mBTcomm != null) {
            mBTcomm.closeConn();
            mBTcomm = null;
        }
    }

    public boolean isConnected() {
        return mBTcomm != null && mBTcomm.isConnect();
    }
}
