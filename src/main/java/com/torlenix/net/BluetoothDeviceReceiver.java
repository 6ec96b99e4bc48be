/*
 * Reacts to Bluetooth link broadcasts and tears down the remembered device connection when that
 * device drops. Each onReceive reloads the saved connection from shared preferences and then
 * branches on the action; only the two disconnect actions do real work. When the disconnecting
 * device's address matches the saved one, it raises a notification, interrupts the queue executor,
 * turns the Bluetooth adapter off and deletes the four saved connection keys, so a later broadcast
 * finds no saved device. mServiceConnection holds the BluetoothLeService reference while a binding
 * is live and drops it when the service disconnects.
 */
package com.torlenix.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.torlenix.R;
import com.torlenix.activity.GlobalConstants;
import com.torlenix.activity.TabHostActivity;
import com.torlenix.bluetoothDevices.BluetoothLeService;
import com.torlenix.bluetoothDevices.ProcessQueueExecutor;

/*="***************************************************************************************************************

                                           This is Brodcast receiver for getting various event updates
                                           of connected device (connnect, disconnect etc.)

    ***************************************************************************************************************=*/

public class BluetoothDeviceReceiver extends BroadcastReceiver {
    /**
     * Set only inside mServiceConnection; it is null before the service connects and again after
     * it disconnects.
     */
    private BluetoothLeService mBluetoothLeService;
    SharedPreferences preferences;
    /**
     * Each receiver instance creates its own executor, so the interrupt() calls below reach only
     * the executor made with this object.
     */
    public ProcessQueueExecutor processQueueExecutor = new ProcessQueueExecutor();
    /**
     * Working copies of the saved connection, overwritten at the start of every onReceive, so they
     * carry nothing from one broadcast to the next.
     */
    String connectedItem = "", connectedItemDisplayName = "", connectedItemDevice = "", connectivityStatus = "";

    /*="***************************************************************************************************************

                                           get service connection after bind recever to it

    ***************************************************************************************************************=*/

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast works only when the binder comes from BluetoothLeService's LocalBinder; any
            // other binder throws ClassCastException.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();
            // A failed initialize still leaves mBluetoothLeService set, so the field alone does
            // not show whether setup succeeded.
            if (!mBluetoothLeService.initialize()) {
                return;
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The system calls this when the connection to the service is lost, not on a normal
            // unbind, so the reference is cleared only in that case.
            mBluetoothLeService = null;
        }
    };

    /*="*****************************************************************************************

    shows a notification when the connected device gets disconnected

     ****************************************************************************************=*/


    private void showNotification(Context context) {
        // With a fixed id, a second disconnect replaces the earlier notification instead of adding
        // another one.
        int NOTIFICATION_ID = 101;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "channel1");
        // Auto-cancel removes the notification once it is tapped. DEFAULT_ALL and high priority
        // request the default sound, vibration and lights. The tap opens TabHostActivity through a
        // PendingIntent with request code 0 and no flags.
        notificationBuilder
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.app_icon)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, TabHostActivity.class), 0));
                mNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /*="***************************************************************************************************************

                                          receiver receive the updates of device connection and dis-connection

    ***************************************************************************************************************=*/

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions outside the branches below fall through all of them, leaving only the preference
        // reads.
        final String action = intent.getAction();

        // Read for every action; for broadcasts that carry no device extra it is null.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Null on hardware without Bluetooth; the disable() call below then throws, and the catch
        // absorbs the exception.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        /*="***************************************************************************************************************

                                           initiate shared preferences

    ***************************************************************************************************************=*/


        preferences = context.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
        // A missing key reads as "", and a real Bluetooth address never equals "", so with no
        // saved device no disconnect matches.
        connectedItem = preferences.getString("Connected_Item", "");
        connectedItemDisplayName = preferences.getString("Connected_Item_DisplayName", "");
        connectedItemDevice = preferences.getString("Connected_Item_Device", "");
        connectivityStatus = preferences.getString("Connectivity_Status", "");

        if (BluetoothDevice.ACTION_FOUND.equals(action)) {

        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            BluetoothDevice all = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            device.getName();

        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

        } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
            // If any call in this block throws, everything after it is skipped, including
            // disabling the adapter and clearing the keys, and the saved connection stays in
            // place.
            try {
                BluetoothDevice noknown = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String new_connected_item = noknown.getName();
                String new_connected_item_device = noknown.getAddress();
                String uuid = String.valueOf(noknown.getUuids());
                // Addresses compare case-insensitively, so a MAC saved in lower case still matches
                // the upper-case form.
                if (new_connected_item_device.equalsIgnoreCase(connectedItemDevice)) {
                    showNotification(context);
                    processQueueExecutor.interrupt();
                    // disable() turns off the device's whole Bluetooth radio, not just this link,
                    // so any other connected devices drop as well.
                    bluetoothAdapter.disable();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove("Connected_Item");
                    editor.remove("Connected_Item_DisplayName");
                    editor.remove("Connected_Item_Device");
                    editor.remove("Connectivity_Status");
                    // apply() updates the in-memory preferences at once and writes to disk later,
                    // so the next broadcast in this process already sees the keys removed.
                    editor.apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            // Same teardown as the disconnect-request branch. When a device first requests a
            // disconnect and then disconnects, this second pass reads "" for the saved address and
            // does nothing.
            try {
                BluetoothDevice noknown = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String new_connected_item = noknown.getName();
                String new_connected_item_device = noknown.getAddress();
                String uuid = String.valueOf(noknown.getUuids());
                if (new_connected_item_device.equalsIgnoreCase(connectedItemDevice)) {
                    showNotification(context);
                    processQueueExecutor.interrupt();
                    bluetoothAdapter.disable();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove("Connected_Item");
                    editor.remove("Connected_Item_DisplayName");
                    editor.remove("Connected_Item_Device");
                    editor.remove("Connectivity_Status");
                    editor.apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            final int bondState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothDevice.ERROR);
        }
    }


}
