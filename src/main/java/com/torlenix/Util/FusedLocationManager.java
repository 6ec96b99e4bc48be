package com.torlenix.Util;

import android.content.Context;

import com.torlenix.net.GPSTracker;

/**
 * The app's one shared source of the current position; the fix comes from GPSTracker, which reads
 * the device's location providers.
 */
public class FusedLocationManager {

    private static FusedLocationManager instance;
    private final GPSTracker tracker;

    private FusedLocationManager(Context context) {
        tracker = new GPSTracker(context);
    }

    public static synchronized FusedLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new FusedLocationManager(context);
        }
        return instance;
    }

    public double getLatitude() {
        tracker.getLocation();
        return tracker.getLatitude();
    }

    public double getLongitude() {
        tracker.getLocation();
        return tracker.getLongitude();
    }
}
