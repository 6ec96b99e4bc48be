package com.torlenix.bluetoothDevices;

/**
 * Worker thread for the paired device's command queue. BluetoothDeviceReceiver interrupts it when
 * the paired device disconnects.
 */
public class ProcessQueueExecutor extends Thread {
}
