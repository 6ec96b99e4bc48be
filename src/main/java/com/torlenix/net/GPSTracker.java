/*
 * For each enabled provider, getLocation asks for one fresh fix and reads the last known fix. The
 * newest of those last known fixes goes straight to onLocationChanged. Any fresh fixes arrive
 * there later. onLocationChanged keeps a fix only if it is at least as new as the one already
 * held.
 */
package com.torlenix.net;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The device's current position from the GPS and network providers: the newest fix they hold,
 * refreshed by one new fix from each enabled provider when it comes. Latitude and longitude stay
 * 0.0 while there is no fix (or no location permission).
 */
public class GPSTracker implements LocationListener {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private Location location;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        // Keeps the application context rather than the caller's, since the pending single updates
        // hold this listener.
        this.context = context.getApplicationContext();
        getLocation();
    }

    public Location getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location newest = null;
            for (String provider : PROVIDERS) {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                // Updates are delivered on the main looper, so onLocationChanged runs on the main
                // thread wherever the tracker was built.
                locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                Location last = locationManager.getLastKnownLocation(provider);
                // Picks by fix time: GPS at 1000 ms and network at 1500 ms gives the network fix.
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            }
            if (newest != null) {
                onLocationChanged(newest);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Null until a fix has arrived.
        return location;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The >= lets a fix with the same time replace the held one, while an older late fix is
        // dropped.
        if (this.location == null || location.getTime() >= this.location.getTime()) {
            this.location = location;
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
