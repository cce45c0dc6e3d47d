package com.ixvofen.spectranet.evolute;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial (SPP) link to the Evolute reader. While a link is open its streams are published in
 * mosOut/misIn, which is where the device API (FPS) is handed them.
 */
public class BluetoothComm {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static OutputStream mosOut = null;
    public static InputStream misIn = null;

    private final String msMAC;
    private BluetoothSocket mSocket = null;

    public BluetoothComm(String sMAC) {
        msMAC = sMAC;
    }

    public boolean createConn() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A running discovery slows the connection down, so it is stopped first.
            adapter.cancelDiscovery();
            mSocket = adapter.getRemoteDevice(msMAC).createRfcommSocketToServiceRecord(SPP_UUID);
            mSocket.connect();
            mosOut = mSocket.getOutputStream();
            misIn = mSocket.getInputStream();
            return true;
        } catch (Exception e) {
            Log.e("BluetoothComm", "createConn " + msMAC + ": " + e);
            closeConn();
            return false;
        }
    }

    public void closeConn() {
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (Exception e) {
            Log.e("BluetoothComm", "closeConn: " + e);
        }
        mSocket = null;
        mosOut = null;
        misIn = null;
    }

    public boolean isConnect() {
        return mSocket != null && mSocket.isConnected();
    }
}
