package com.torlenix.net;

import android.content.Context;

/**
 * Sends the power signal, "PWON" after sign-in or boot and "PWOFF" on logout, the way
 * GeoFenceSignals sends every signal: online, queued or by SMS.
 */
public class PwonSignal {

    public static void sendPWONSignal(Context context, String signalName) {
        GeoFenceSignals.sendGeoFenceSignal(context, signalName);
    }
}
