package com.torlenix.net;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

/**
 * The position update (PUD) that the update alarm and OrbisJobService start: it takes
 * the current fix, which FusedLocation also stores as the position the upload reads, and sends it
 * through Update_locationCall.sendUpdateSignal. Its alarm's PendingIntent is cancelled once it
 * runs, so UpdateCordinatesFusedApiService arms the next one.
 */
public class UpdateLocationIntentService extends IntentService {

    /** Whether the GPS provider was on at the last update; without it no coordinates are sent. */
    public static boolean gps_enabled;

    public UpdateLocationIntentService() {
        super("UpdateLocationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PendingIntent alarm = PendingIntent.getService(this, 0, new Intent(this, UpdateLocationIntentService.class), PendingIntent.FLAG_NO_CREATE);
        if (alarm != null) {
            alarm.cancel();
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        new FusedLocation(this);
        GPSTracker tracker = new GPSTracker(this);
        Update_locationCall.sendUpdateSignal(this, tracker.getLatitude(), tracker.getLongitude());
    }
}
