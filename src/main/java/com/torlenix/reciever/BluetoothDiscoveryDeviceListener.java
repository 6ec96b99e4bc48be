/*
 * Callbacks for Bluetooth discovery: each found device, discovery start and end, adapter turning
 * on or changing status, pairing end, plus a setter that hands over the controller.
 */
package com.torlenix.reciever;

import android.bluetooth.BluetoothDevice;

public interface BluetoothDiscoveryDeviceListener
{

	public void onDeviceDiscovered(BluetoothDevice device);

	public void onDeviceDiscoveryStarted();

	public void onDeviceDiscoveryEnd();

	public void setBluetoothController(BluetoothController bluetoothController);

	public void onBluetoothTurningOn();

	public void onBluetoothStatusChanged();

	public void onDevicePairingEnded();

}
