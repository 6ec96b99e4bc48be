/*
 * Broadcast receiver that, on any intent delivered to it, fetches the Wi-Fi system service through
 * the application context and shows a short toast; it does not inspect the intent or its action.
 */
package com.torlenix.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.torlenix.OrbisRedAlert;

public class AudioMangerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WifiManager wifiManager = (WifiManager) OrbisRedAlert.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            Toast.makeText(OrbisRedAlert.getAppContext(),"Jordan Vale",Toast.LENGTH_SHORT).show();
    }
}
