/*
 * On any broadcast it receives, starts the location update service, ignoring the intent's action
 * and extras.
 */
package com.torlenix.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torlenix.net.UpdateLocationIntentService;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
       context.startService(new Intent(context, UpdateLocationIntentService.class));
    }
}
