package com.ixvofen.spectranet;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired devices and those found by a discovery scan. The picked device goes back to
 * Settings as RESULT_OK with the String extras NAME, MAC, COD, RSSI, DEVICE_TYPE and BOND; BOND is
 * R.string.actDiscovery_bond_nothing for a device that is not paired yet.
 */
public class BluetoothScan extends Activity {

    private BluetoothAdapter mBT;
    private final List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
    private final List<String> mRssi = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select Bluetooth device");
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                returnDevice(position);
            }
        });
        setContentView(list);

        mBT = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : mBT.getBondedDevices()) {
            addDevice(device, "");
        }
        registerReceiver(mFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        mBT.startDiscovery();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mFoundReceiver);
        mBT.cancelDiscovery();
        super.onDestroy();
    }

    private final BroadcastReceiver mFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
            addDevice(device, rssi == Short.MIN_VALUE ? "" : String.valueOf(rssi));
        }
    };

    // A device seen again (a paired one found by the scan) keeps its row; only its RSSI is updated.
    private void addDevice(BluetoothDevice device, String sRssi) {
        int index = mDevices.indexOf(device);
        if (index >= 0) {
            mRssi.set(index, sRssi);
            return;
        }
        mDevices.add(device);
        mRssi.add(sRssi);
        mAdapter.add(nonNull(device.getName()) + "\n" + device.getAddress()
                + (device.getBondState() == BluetoothDevice.BOND_BONDED ? "  (paired)" : ""));
    }

    private void returnDevice(int position) {
        mBT.cancelDiscovery();
        BluetoothDevice device = mDevices.get(position);
        BluetoothClass btClass = device.getBluetoothClass();
        Intent result = new Intent();
        // Settings puts every value into a Hashtable, which refuses nulls.
        result.putExtra("NAME", nonNull(device.getName()));
        result.putExtra("MAC", device.getAddress());
        result.putExtra("COD", btClass == null ? "" : String.valueOf(btClass.getDeviceClass()));
        result.putExtra("RSSI", mRssi.get(position));
        result.putExtra("DEVICE_TYPE", String.valueOf(device.getType()));
        result.putExtra("BOND", device.getBondState() == BluetoothDevice.BOND_BONDED
                ? getString(R.string.actDiscovery_bond_bonded) : getString(R.string.actDiscovery_bond_nothing));
        setResult(RESULT_OK, result);
        finish();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
