/*
 * Discovery runs through the controller's callbacks: scan either starts discovery or turns
 * Bluetooth on, and onBluetoothStatusChanged starts discovery once Bluetooth is enabled. Found
 * devices go into two lists kept in step, devices for the objects and deviceAdapter for their
 * labels, so a tapped position picks the matching device. A bonded device is stored at once;
 * otherwise pairing starts and onDevicePairingEnded stores it if the bond holds.
 */
package com.torlenix.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlenix.R;
import com.torlenix.Util.Utility;
import com.torlenix.reciever.BluetoothController;
import com.torlenix.reciever.BluetoothDiscoveryDeviceListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth device pairing, opened from SettingScreen: lists the devices that discovery finds
 * through BluetoothController. The device picked is paired if it is not yet and then stored in
 * the Connected_* preferences that net.BluetoothDeviceReceiver reads, so that its disconnection
 * raises a notification.
 */
public class DeviceListActivity extends OrbisActivity implements BluetoothDiscoveryDeviceListener {

    /**
     * Null until setBluetoothController is called; scan and onDestroy check for that.
     */
    private BluetoothController bluetoothController;
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> deviceAdapter;
    private TextView statusText;
    /**
     * The last device tapped, so that onDevicePairingEnded knows which bond to check.
     */
    private BluetoothDevice pickedDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        Utility.status_bar_color_change(this);
        statusText = (TextView) findViewById(R.id.txt_status);
        deviceAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_fall);
        ListView deviceList = (ListView) findViewById(R.id.lv_devices);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes devices because each label is added to and cleared from the
                // adapter together with its device.
                pick(devices.get(position));
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        if (bluetooth == null) {
            statusText.setText("Bluetooth is not available on this device");
            // Without an adapter no controller is made, so the list stays empty and only this text
            // shows.
            return;
        }
        // The instance is not kept here; the field is set when the controller calls
        // setBluetoothController, and scan does nothing until then.
        new BluetoothController(this, bluetooth, this);
        scan();
    }

    private void scan() {
        if (bluetoothController == null) {
            return;
        }
        if (bluetoothController.isBluetoothEnabled()) {
            bluetoothController.startDiscovery();
        } else {
            bluetoothController.turnOnBluetooth();
        }
    }

    private static String label(BluetoothDevice device) {
        // getName can be null for a device whose name is not known, so the address stands in as
        // the label.
        return device.getName() != null ? device.getName() : device.getAddress();
    }

    private void pick(BluetoothDevice device) {
        // Discovery stops, so the list no longer changes while pairing runs.
        bluetoothController.cancelDiscovery();
        pickedDevice = device;
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            store(device);
        } else if (bluetoothController.pair(device)) {
            statusText.setText("Pairing with " + label(device) + "...");
        } else {
            statusText.setText("Pairing with " + label(device) + " failed");
        }
    }

    private void store(BluetoothDevice device) {
        SharedPreferences.Editor editor = preferences.edit();
        // Connected_Item holds the raw name, which may be null, while the display name falls back
        // to the address.
        editor.putString("Connected_Item", device.getName());
        editor.putString("Connected_Item_DisplayName", label(device));
        editor.putString("Connected_Item_Device", device.getAddress());
        editor.putString("Connectivity_Status", "Connected");
        editor.commit();
        Toast.makeText(this, "Paired with " + label(device), Toast.LENGTH_SHORT).show();
        // Goes through this class's onBackPressed, so the dashboard skips its fingerprint lock on
        // return.
        onBackPressed();
    }

    @Override
    public void onDeviceDiscovered(BluetoothDevice device) {
        // A device reported again is matched by address and skipped, so it is listed only once.
        for (BluetoothDevice known : devices) {
            if (known.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        devices.add(device);
        deviceAdapter.add(label(device));
    }

    @Override
    public void onDeviceDiscoveryStarted() {
        devices.clear();
        deviceAdapter.clear();
        statusText.setText("Searching for devices...");
    }

    @Override
    public void onDeviceDiscoveryEnd() {
        statusText.setText(devices.isEmpty() ? "No devices found" : "Tap a device to pair it");
    }

    @Override
    public void setBluetoothController(BluetoothController bluetoothController) {
        this.bluetoothController = bluetoothController;
    }

    @Override
    public void onBluetoothTurningOn() {
        statusText.setText("Turning Bluetooth on...");
    }

    @Override
    public void onBluetoothStatusChanged() {
        // Reached after turnOnBluetooth in scan; discovery starts only once the adapter reports
        // that it is enabled.
        if (bluetoothController.isBluetoothEnabled()) {
            bluetoothController.startDiscovery();
        }
    }

    @Override
    public void onDevicePairingEnded() {
        // The end of pairing does not mean that it succeeded, so the bond state is checked again;
        // a refused or cancelled pairing shows the failure text.
        if (pickedDevice != null && pickedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            store(pickedDevice);
        } else {
            statusText.setText("Pairing failed");
        }
    }

    @Override
    public void onBackPressed() {
        DashboardScreen.onbackPressForFingerPrint = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (bluetoothController != null) {
            bluetoothController.cancelDiscovery();
            bluetoothController.close();
        }
        super.onDestroy();
    }
}
