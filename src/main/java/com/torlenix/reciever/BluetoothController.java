/*
 * Wraps one BluetoothAdapter for an Activity. The constructor registers a single receiver for five
 * broadcast actions and then links the listener back to this controller, so the listener can call
 * startDiscovery, pair and the other methods. Discovery and adapter-state broadcasts pass straight
 * through to the listener. Bond-state broadcasts are narrowed to the device last given to pair,
 * and they end pairing once that device leaves the bonding state. The receiver stays registered
 * from construction until close(), which must be called exactly once before the Activity goes
 * away.
 */
package com.torlenix.reciever;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Runs Bluetooth discovery and pairing for a screen: it registers for the adapter's discovery,
 * state and bond broadcasts and reports them to its BluetoothDiscoveryDeviceListener, which it
 * hands itself to. close() unregisters it.
 */
public class BluetoothController {

    private final Activity context;
    private final BluetoothAdapter bluetooth;
    private final BluetoothDiscoveryDeviceListener listener;
    /** The device being paired, until its bonding ends. */
    private BluetoothDevice pairingDevice;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // This extra is read for every action, but only the found and bond-state branches use
            // it; the adapter's own broadcasts carry no device, so it is null for them.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                listener.onDeviceDiscovered(device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                listener.onDeviceDiscoveryStarted();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                listener.onDeviceDiscoveryEnd();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                listener.onBluetoothStatusChanged();
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action) && pairingDevice != null
                    && device != null && device.getAddress().equals(pairingDevice.getAddress())) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                // Both BOND_BONDED and BOND_NONE end the pairing, so success and failure reach the
                // listener through the same call; a missing extra defaults to BOND_NONE and also
                // counts as ended.
                if (state != BluetoothDevice.BOND_BONDING) {
                    pairingDevice = null;
                    listener.onDevicePairingEnded();
                }
            }
        }
    };

    public BluetoothController(Activity context, BluetoothAdapter bluetooth, BluetoothDiscoveryDeviceListener listener) {
        this.context = context;
        this.bluetooth = bluetooth;
        this.listener = listener;
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
        listener.setBluetoothController(this);
    }

    public boolean isBluetoothEnabled() {
        return bluetooth.isEnabled();
    }

    /** Asks the user to turn Bluetooth on; the listener hears of it through onBluetoothStatusChanged. */
    public void turnOnBluetooth() {
        // The listener is told before the system dialog opens, and the user may still refuse
        // there.
        listener.onBluetoothTurningOn();
        context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    public void startDiscovery() {
        // A scan already running is cancelled first, so the new one starts fresh.
        if (bluetooth.isDiscovering()) {
            bluetooth.cancelDiscovery();
        }
        bluetooth.startDiscovery();
    }

    public void cancelDiscovery() {
        bluetooth.cancelDiscovery();
    }

    /** Starts bonding with device; false when it could not be started. */
    public boolean pair(BluetoothDevice device) {
        // Discovery is stopped before bonding starts, and pairingDevice is set before createBond
        // so that an early bond broadcast is already matched.
        cancelDiscovery();
        pairingDevice = device;
        return device.createBond();
    }

    public void close() {
        context.unregisterReceiver(receiver);
    }
}
