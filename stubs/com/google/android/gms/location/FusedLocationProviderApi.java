/*
 * Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi
 * (Play services is not on these machines): fixes come from the framework's LocationManager, from
 * the network provider and, for PRIORITY_HIGH_ACCURACY, the GPS provider too, asked for at the
 * request's interval. Each fix reaches the request's listener (on the calling thread's looper) or
 * its PendingIntent (extra KEY_LOCATION_CHANGED), no sooner than the fastest interval after the
 * one before. removeLocationUpdates ends a listener's request. Without location permission
 * LocationManager throws SecurityException to the caller.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    public static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

    /** The framework listener registered for each listener or PendingIntent of a request. */
    private final Map<Object, android.location.LocationListener> requests = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        return request(client, request, listener, looper, new Forwarder(request.getFastestInterval()) {
            @Override
            void deliver(Location location) {
                listener.onLocationChanged(location);
            }
        });
    }

    public PendingResult<Status> requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                                        final PendingIntent callbackIntent) {
        final Context context = client.getContext();
        return request(client, request, callbackIntent, Looper.getMainLooper(), new Forwarder(request.getFastestInterval()) {
            @Override
            void deliver(Location location) {
                try {
                    callbackIntent.send(context, 0, new Intent().putExtra(KEY_LOCATION_CHANGED, location));
                } catch (PendingIntent.CanceledException e) {
                    remove(client, callbackIntent);
                }
            }
        });
    }

    /** Ends the request of a listener. */
    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        remove(client, listener);
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    private PendingResult<Status> request(GoogleApiClient client, LocationRequest request, Object key,
                                          Looper looper, Forwarder forwarder) {
        LocationManager manager = locationManager(client.getContext());
        listen(manager, request.getInterval(),
                request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY, forwarder, looper);
        android.location.LocationListener previous = requests.put(key, forwarder);
        if (previous != null) {
            manager.removeUpdates(previous);
        }
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    /** Ends the request of a listener, or of a PendingIntent that was cancelled. */
    private void remove(GoogleApiClient client, Object key) {
        android.location.LocationListener forwarder = requests.remove(key);
        if (forwarder != null) {
            locationManager(client.getContext()).removeUpdates(forwarder);
        }
    }

    static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Registers listener with the network provider and, if gps, the GPS provider, where present. */
    static void listen(LocationManager manager, long minTime, boolean gps,
                       android.location.LocationListener listener, Looper looper) {
        if (gps && manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, 0, listener, looper);
        }
        if (manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, 0, listener, looper);
        }
    }

    /** A framework listener that hands on fixes no sooner than fastestInterval after the last one. */
    abstract static class Forwarder implements android.location.LocationListener {
        private final long fastestInterval;
        private long lastDelivered = -1;

        Forwarder(long fastestInterval) {
            this.fastestInterval = fastestInterval;
        }

        abstract void deliver(Location location);

        @Override
        public void onLocationChanged(Location location) {
            long now = SystemClock.elapsedRealtime();
            if (lastDelivered >= 0 && now - lastDelivered < fastestInterval) {
                return;
            }
            lastDelivered = now;
            deliver(location);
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
}
