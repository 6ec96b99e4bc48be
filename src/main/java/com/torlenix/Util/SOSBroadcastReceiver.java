package com.torlenix.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.torlenix.activity.GlobalConstants;
import com.torlenix.activity.RedAlertActivate;

/**
 * Counts power-button presses from the screen on and off broadcasts that SOSService registers it
 * for. A press more than PRESS_GAP_MS after the one before starts a new count. When the count
 * reaches the presses the user's press level asks for ("pressdetectedlevel" "1": five, otherwise
 * three), the SOS trigger is not switched off ("SOSDetected" "0") and the user is signed in, the
 * red alert opens.
 */
public class SOSBroadcastReceiver extends BroadcastReceiver {

    static final long PRESS_GAP_MS = 2000;
    private int presses;
    private long lastPress;

    @Override
    public void onReceive(Context context, Intent intent) {
        long now = SystemClock.elapsedRealtime();
        presses = (presses > 0 && now - lastPress <= PRESS_GAP_MS) ? presses + 1 : 1;
        lastPress = now;

        SharedPreferences preferences = context.getSharedPreferences(GlobalConstants.PREF_NAME, Context.MODE_PRIVATE);
        int needed = preferences.getString("pressdetectedlevel", "").equals("1") ? 5 : 3;
        if (presses < needed || preferences.getString("SOSDetected", "").equals("0")
                || !preferences.getString("STATUS", "").equals("1")) {
            return;
        }
        presses = 0;
        // "redalert" = "2" lets RedAlertActivate send its start signal.
        preferences.edit().putString("redalert", "2").putString("Triggerfrom", "SOS").commit();
        Intent alert = new Intent(context, RedAlertActivate.class);
        alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alert);
    }
}
