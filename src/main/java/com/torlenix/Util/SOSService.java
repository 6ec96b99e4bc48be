/*
 * Keeps an SOSBroadcastReceiver registered for screen-on and screen-off broadcasts while the
 * service is alive. It is registered in onCreate and unregistered in onDestroy, and exceptions
 * from either call are swallowed. Starting the service does nothing further.
 */
package com.torlenix.Util;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class SOSService extends Service {

    SOSBroadcastReceiver sosReceiver;
    IntentFilter intentFilter;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        // The receiver is registered in code because Android delivers screen-on and screen-off
        // broadcasts only to receivers registered at runtime, not to ones declared in the
        // manifest.
        sosReceiver = new SOSBroadcastReceiver();

        try {
            if (sosReceiver != null) {
                registerReceiver(sosReceiver, intentFilter);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
    }

    public void onStop(Intent intent) {
        unregisterReceiver(sosReceiver);
    }

    @Override
    public void onDestroy() {
        try {
            if (sosReceiver != null) {
                unregisterReceiver(sosReceiver);
            }
        } catch (Exception e) {
            // do nothing
        }
        super.onDestroy();
    }
}
